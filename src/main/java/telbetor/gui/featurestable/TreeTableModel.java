/*
 * Extends TreeModel with access by column, so each tree node's values can be typed, read and
 * edited like table cells.
 */
package telbetor.gui.featurestable;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel {

	public int getColumnCount();

	public String getColumnName(int column);

	public Class getColumnClass(int column);

	public Object getValueAt(Object node, int column);

	public boolean isCellEditable(Object node, int column);

	public void setValueAt(Object aValue, Object node, int column);

}
