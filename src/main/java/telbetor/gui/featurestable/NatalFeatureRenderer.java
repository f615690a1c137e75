/*
 * Draws a table cell as a vertical list of strings, with the astro font set in the constructor.
 * The cell text loses its commas and spaces and is cut into ten-character lines, and the row is
 * made taller when the list needs more room.
 */
package telbetor.gui.featurestable;

import telbetor.analyse.Util;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a natal feature
 *
 */
public class NatalFeatureRenderer extends JList<String> implements TableCellRenderer {

	NatalFeatureRenderer() {
		setFont(Util.astroFont);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// render planets, renders houses
		setListData(value.toString().replace(",", "").replace(" ", "").split("(?<=\\G.{10})"));

		// Resize rows to match list
		int computedHeight = 16*(getModel().getSize()+1);
		// The row only grows and never shrinks: three lines need 16*(3+1)=64 pixels, and a row
		// that is already 80 pixels high stays as it is.
		if (table.getRowHeight(row)<computedHeight)
			table.setRowHeight(row, computedHeight);

		// prep a background
		if (isSelected) {
			setBackground(UIManager.getColor("Table.selectionBackground"));
		} else {
			setBackground(UIManager.getColor("Table.background"));
		}

		return this;

	}

}
