/*
 * Renders event table cells using the same shared labels as EventRenderer, but without the
 * column-3 sign and navamsa substitution. A PlanetDegree is drawn by the label chosen by its
 * dynamic code. Any other value is drawn as text, with null shown as an empty string.
 */
package telbetor.gui.eventstable;

import telbetor.PlanetDegree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Class to display events on the event table.
 *
 */
public class EventRenderer2 extends DefaultTableCellRenderer {

    /**
     * Labels are shared across all cells, so each returned component is only valid until the next
     * call overwrites its content.
     */
    private AstroTextLabel prRenderer, ntRenderer, trRenderer = new AstroTextLabel(2), navamsaRenderer;


    public EventRenderer2() {
        prRenderer = new AstroTextLabel(1);
        ntRenderer = new AstroTextLabel(0);
        navamsaRenderer = new AstroTextLabel(0);
        navamsaRenderer.setForeground(Color.pink);
    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        if(value instanceof PlanetDegree) {
            
            // The same label instance serves every planet with this dynamic code, so setPlanet
            // must run before the label is returned.
            AstroTextLabel renderer = getRenderer(((PlanetDegree)value).getDynamic());
            renderer.setPlanet((PlanetDegree)value);
            return renderer;
        }
        String str = "";
        if(value != null)
            str = value.toString();
        ntRenderer.setText(str);
        return ntRenderer;
    }

    /**
     * Code 2 maps to trRenderer and 1 maps to prRenderer. Every other code falls back to
     * ntRenderer, which is also used for non-planet text.
     */
    private AstroTextLabel getRenderer(int dynamic) {
        if(dynamic == 2)
            return trRenderer;
        if(dynamic == 1)
            return prRenderer;
        return ntRenderer;
    }
}
