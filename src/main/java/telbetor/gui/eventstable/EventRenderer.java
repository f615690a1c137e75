/*
 * Renders cells of the events table. A PlanetDegree value is drawn by one of three shared
 * AstroTextLabel instances, picked by the value's dynamic code. Any other value is drawn as plain
 * text in the code-0 label. In column 3, when the model's column 2 holds aspect name 23 or 24, the
 * cell instead shows the sign or navamsa sign of the degree in column 1.
 */
package telbetor.gui.eventstable;

import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.analyse.Util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Class to display events on the event table.
 *
 */
public class EventRenderer extends DefaultTableCellRenderer {

    /**
     * One label per dynamic code (2, 1, 0), plus a separate label for navamsa text. The labels are
     * reused for every cell, so each call must set the text or planet before returning one.
     */
    private AstroTextLabel prRenderer, ntRenderer, trRenderer = new AstroTextLabel(2), navamsaRenderer;



    public EventRenderer() {
        prRenderer = new AstroTextLabel(1);
        ntRenderer = new AstroTextLabel(0);
        navamsaRenderer = new AstroTextLabel(0);
        // The pink foreground sets navamsa cells apart from sign cells, which reuse the ordinary
        // planet labels.
        navamsaRenderer.setForeground(Color.pink);
    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        if(value instanceof PlanetDegree) {
            AstroTextLabel renderer = getRenderer(((PlanetDegree)value).getDynamic());
            if(column == 3) {
                // Sign and navamsa conjunctions show the sign of the first planet
                if(table.getModel().getValueAt(row, 2).equals(Util.getAspectName(23))) {
                    // Only the sign text is set here and setPlanet is skipped, so the label shows
                    // the sign of the first planet's degree rather than the planet in this cell.
                    renderer.setText(Util.getSignName(Computations.getSign(((PlanetDegree)table.getModel().getValueAt(row, 1)).getDegree())));
                    return renderer;
                }
                if(table.getModel().getValueAt(row, 2).equals(Util.getAspectName(24))) {
                    // The dedicated navamsa label is returned instead of the dynamic-based one, so
                    // the pink colour applies only to these cells.
                    navamsaRenderer.setText(Util.getSignName(Computations.getNavamsa(((PlanetDegree)table.getModel().getValueAt(row, 1)).getDegree())));
                    return navamsaRenderer;
                }
            }
            renderer.setPlanet((PlanetDegree)value);
            return renderer;
        }        
        // A null cell becomes an empty string rather than the text "null".
        String str = "";
        if(value != null)
            str = value.toString();
        ntRenderer.setText(str);
        return ntRenderer;
    }

    /**
     * Codes 2 and 1 have their own labels. Any other code, including negative ones, shares the
     * plain-text label.
     */
    private AstroTextLabel getRenderer(int dynamic) {
        if(dynamic == 2)
            return trRenderer;
        if(dynamic == 1)
            return prRenderer;
        return ntRenderer;
    }
}
