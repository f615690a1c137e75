package telbetor.features.table;

import javax.swing.tree.TreeModel;

/**
 * Tree model that also supplies column data, so each tree node fills one table row.
 */
public interface FeatureTreeTableModel extends TreeModel {

    /**
     * Returns the number of columns. Since TreeTableModel is a
     * TreeModel, it only tells you how many children a node has.
     */
    int getColumnCount();

    String getColumnName(int column);

    /**
     * The returned class decides which default renderer and editor the table uses for that column.
     */
    Class<?> getColumnClass(int column);

    /**
     * Returns the value to be displayed for node <i>node</i>,
     * at column number <i>column</i>.
     */
    Object getValueAt(Object node,
            int column);

    /**
     * Returns true if the value for node <i>node</i>,
     * at column number <i>column</i> is editable.
     */
    boolean isCellEditable(Object node,
            int column);

    /**
     * Sets the value for node <i>node</i>,
     * at column number <i>column</i>.
     */
    void setValueAt(Object aValue,
            Object node,
            int column);
}
