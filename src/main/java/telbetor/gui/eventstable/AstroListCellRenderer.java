/*
 * Renders any list item as its toString text on a single reused AstroTextLabel, with a light gray
 * background when selected and white otherwise. Null items render as empty text.
 */
package telbetor.gui.eventstable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class AstroListCellRenderer implements ListCellRenderer {
	
	private AstroTextLabel ntRenderer;
	
	public AstroListCellRenderer() {
		ntRenderer = new AstroTextLabel(0);
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		String str = "";
		if (value != null) {
			str = value.toString();
		}
		ntRenderer.setText(str);
		if (isSelected)
			ntRenderer.setBackground(Color.lightGray);
		else
			ntRenderer.setBackground(Color.white);
		return ntRenderer;
	}

}
