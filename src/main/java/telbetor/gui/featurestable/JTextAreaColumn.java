/*
 * One JTextArea paints every cell of a column. Each call loads that cell's text and the table's
 * font and colours, and word wrapping lets tall rows show several lines.
 */
package telbetor.gui.featurestable;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell's text as word-wrapped lines, for tall rows of multi-line text.
 */
public class JTextAreaColumn extends JTextArea implements TableCellRenderer {

	public JTextAreaColumn() {
		setLineWrap(true);
		// Wrapped lines break between words, not inside a word.
		setWrapStyleWord(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setText(value == null ? "" : value.toString());
		setFont(table.getFont());
		// The same component paints each cell, so the colours are reset on every call to match
		// that cell's selection state.
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return this;
	}
}
