package telbetor.features.table;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Table model over the rows the tree shows: row r is the node on the tree's row r, and the
 * columns come from the tree table model.
 */
public class FeatureTreeTableModelAdapter extends AbstractTableModel {

	private JTree tree;
	private FeatureTreeTableModel model;

	public FeatureTreeTableModelAdapter(FeatureTreeTableModel model, JTree tree) {
		this.tree = tree;
		this.model = model;

		// Expanding or collapsing changes the visible rows.
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent event) {
				fireTableDataChanged();
			}

			public void treeCollapsed(TreeExpansionEvent event) {
				fireTableDataChanged();
			}
		});

		// Model changes are passed on later, once the tree has updated its rows.
		model.addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {
				delayedFireTableDataChanged();
			}

			public void treeNodesInserted(TreeModelEvent e) {
				delayedFireTableDataChanged();
			}

			public void treeNodesRemoved(TreeModelEvent e) {
				delayedFireTableDataChanged();
			}

			public void treeStructureChanged(TreeModelEvent e) {
				delayedFireTableDataChanged();
			}
		});
	}

	private void delayedFireTableDataChanged() {
		SwingUtilities.invokeLater(this::fireTableDataChanged);
	}

	@Override
	public int getColumnCount() {
		return model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	@Override
	public int getRowCount() {
		return tree.getRowCount();
	}

	private Object nodeForRow(int row) {
		return tree.getPathForRow(row).getLastPathComponent();
	}

	@Override
	public Object getValueAt(int row, int column) {
		return model.getValueAt(nodeForRow(row), column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(nodeForRow(row), column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, nodeForRow(row), column);
	}
}
