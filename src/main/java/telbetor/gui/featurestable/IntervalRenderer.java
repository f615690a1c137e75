/*
 * Displays a Joda Interval as a single list cell that shows its start and end dates in dd-MMM-yy
 * form. One JLabel is reused for every cell, and a null value shows as an empty cell.
 */
package telbetor.gui.featurestable;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.joda.time.Interval;

public class IntervalRenderer implements ListCellRenderer<Interval> {

	private JLabel ntRenderer = new JLabel();

	private SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yy");

	@Override
	public Component getListCellRendererComponent(JList list, Interval value, int index, boolean isSelected, boolean cellHasFocus) {
		// A JLabel is not opaque by default, and without this call the selection background set
		// below would not be painted.
		if (!ntRenderer.isOpaque())
			ntRenderer.setOpaque(true);

		String text = "";
		if (value != null) {
			// The epoch milliseconds go through DateFormat.format(Object), which accepts a Number
			// and formats it as a date.
			text = format.format(value.getStartMillis()) + "    -    " + format.format(value.getEndMillis());
		}

		ntRenderer.setText(text);

		if (isSelected) {
			ntRenderer.setBackground(Color.lightGray);
		} else {
			ntRenderer.setBackground(Color.white);
		}

		return ntRenderer;

	}

}
