package telbetor.features.table;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;

/**
 * The tree drawn in the tree column of a FeatureTreeTable. It spans the whole table height, and
 * each cell paints the slice of it that belongs to its row.
 */
public class FeatureTreeTableCellRenderer extends JTree implements TableCellRenderer {

	private JTable table;
	/** Row being painted. */
	private int visibleRow;

	public FeatureTreeTableCellRenderer(JTable table, FeatureTreeTableModel model) {
		super(model);
		this.table = table;
		setRowHeight(table.getRowHeight());
	}

	/**
	 * Keeps the table rows as high as the tree rows. The look and feel sets the height while the
	 * tree is built, before the table is known.
	 */
	@Override
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		if (table != null && rowHeight > 0 && table.getRowHeight() != rowHeight)
			table.setRowHeight(rowHeight);
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, 0, w, table.getHeight());
	}

	@Override
	public void paint(Graphics g) {
		g.translate(0, -visibleRow * getRowHeight());
		super.paint(g);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		visibleRow = row;
		return this;
	}
}
