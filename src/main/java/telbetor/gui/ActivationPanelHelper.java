/*
 * Shared list cell renderers for activations, time intervals, plain strings and extended features.
 * Each one reuses a single label for every cell and every list it is installed on. It sets the
 * label's text from the value, paints selected rows light grey and others white, and returns that
 * label.
 */
package telbetor.gui;

import telbetor.analyse.Activation;
import telbetor.analyse.EventInterval;
import telbetor.analyse.ExtendedFeature;
import telbetor.gui.eventstable.AstroTextLabel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.joda.time.Interval;

public class ActivationPanelHelper {

    /**
     * Because the label is reused for every cell, each call must reset the text and background; a
     * null value shows an empty cell.
     */
    public static ListCellRenderer<Activation> eventRenderer = new ListCellRenderer<Activation>() {
        JLabel l = new JLabel();

        @Override
        public Component getListCellRendererComponent(JList list, Activation value, int index, boolean isSelected, boolean cellHasFocus) {

            if (value != null) {
                l.setText(value.toLongString());
            } else {
                l.setText("");
            }
            if (isSelected) {
                l.setBackground(Color.LIGHT_GRAY);
            } else {
                l.setBackground(Color.white);
            }

            // A JLabel paints no background unless it is opaque, so without this the selection
            // colour would not show.
            l.setOpaque(true);

            return l;

        }
    };

    /**
     * Formats each interval with EventInterval.getIntervalStr.
     */
    public static ListCellRenderer<Interval> intervalRenderer = new ListCellRenderer<Interval>() {
        JLabel l = new JLabel();

        @Override
        public Component getListCellRendererComponent(JList list, Interval value, int index, boolean isSelected, boolean cellHasFocus) {

            if (value != null) {
                l.setText(EventInterval.getIntervalStr(value));
            }
            if (isSelected) {
                l.setBackground(Color.LIGHT_GRAY);
            } else {
                l.setBackground(Color.white);
            }

            l.setOpaque(true);

            return l;

        }
    };

    /**
     * Uses AstroTextLabel instead of JLabel, the same label type ActivePlanetProfilePanel uses for
     * its natal lists and feature combo.
     */
    public static ListCellRenderer<String> stringRenderer = new ListCellRenderer<String>() {
        AstroTextLabel l = new AstroTextLabel(0);

        @Override
        public Component getListCellRendererComponent(JList list, String value, int index, boolean isSelected, boolean cellHasFocus) {

            if (value != null) {
                l.setText(value);
            }
            if (isSelected) {
                l.setBackground(Color.LIGHT_GRAY);
            } else {
                l.setBackground(Color.white);
            }

            l.setOpaque(true);

            return l;

        }
    };

    /**
     * Shows each feature's long string form.
     */
    public static ListCellRenderer<ExtendedFeature> featureRenderer = new ListCellRenderer<ExtendedFeature>() {
        JLabel l = new JLabel();

        @Override
        public Component getListCellRendererComponent(JList list, ExtendedFeature value, int index, boolean isSelected, boolean cellHasFocus) {

            if (value != null) {
                l.setText(value.toLongString());
            }
            if (isSelected) {
                l.setBackground(Color.LIGHT_GRAY);
            } else {
                l.setBackground(Color.white);
            }

            l.setOpaque(true);

            return l;

        }
    };
}
