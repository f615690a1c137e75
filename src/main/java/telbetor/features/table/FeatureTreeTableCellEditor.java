package telbetor.features.table;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;

/**
 * Editor of the tree column. It never edits: a mouse event on the column is handed to the tree,
 * so clicks expand and collapse nodes.
 */
public class FeatureTreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

	private JTree tree;
	private JTable table;

	public FeatureTreeTableCellEditor(JTree tree, JTable table) {
		this.tree = tree;
		this.table = table;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		return tree;
	}

	@Override
	public Object getCellEditorValue() {
		return null;
	}

	/**
	 * Passes a mouse event to the tree, moved into the tree column's coordinates, and returns
	 * false.
	 */
	@Override
	public boolean isCellEditable(EventObject e) {
		if (e instanceof MouseEvent) {
			MouseEvent me = (MouseEvent) e;
			for (int column = 0; column < table.getColumnCount(); column++) {
				if (table.getColumnClass(column) == FeatureTreeTableModel.class) {
					int x = me.getX() - table.getCellRect(0, column, true).x;
					tree.dispatchEvent(new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(), x,
							me.getY(), me.getClickCount(), me.isPopupTrigger()));
					break;
				}
			}
		}
		return false;
	}
}
