/*
 * Draws every cell as text in one shared AstroTextLabel, using the value's toString, or "" for
 * null. getRenderer returns that same label whatever type is passed, so type 0 changes nothing.
 */
package telbetor.gui.featurestable;

import telbetor.gui.eventstable.AstroTextLabel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ProfileTableRenderer extends DefaultTableCellRenderer {
	private AstroTextLabel ntRenderer = new AstroTextLabel(0);

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		String str = "";
		int type = 0;
		if (value != null) {
			str = value.toString();
		}
		AstroTextLabel label = getRenderer(type);
		label.setText(str);
		
		return label;
	}
	
	private AstroTextLabel getRenderer(int type){
		return ntRenderer;
	}
}
