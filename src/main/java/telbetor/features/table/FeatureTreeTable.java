/*
 * A JTable that shows a FeatureDataModel as a tree table: a JTree subclass draws and edits the
 * first column, and an adapter turns the tree's visible rows into table rows. initialize wires
 * these up each time a model is given, installs renderers by column class, fixes the aspect column
 * widths and expands the tree.
 */
package telbetor.features.table;

import telbetor.PlanetDegree;
import telbetor.gui.eventstable.AspectRenderer;

import javax.swing.JTable;
import javax.swing.JTree;

public class FeatureTreeTable extends JTable {

    /**
     * A subclass of JTree.
     */
    private FeatureTreeTableCellRenderer tree;
    private FeatureDataModel model;

    public FeatureDataModel getEvModel() {
        return model;
    }

    /**
     * Overloads JTable.setModel for this model type; it rebuilds the tree, the adapter and the
     * renderers rather than only swapping the data.
     */
    public void setModel(FeatureDataModel model) {
        this.model = model;
        initialize(model);
    }

    public FeatureTreeTable(FeatureDataModel treeTableModel) {
        initialize(treeTableModel);
    }

    private void initialize(FeatureDataModel treeTableModel) {
        this.model = treeTableModel;

        // 	Create the tree. It will be used as a renderer and editor.
        tree = new FeatureTreeTableCellRenderer(this, treeTableModel);
        tree.setCellRenderer(new AspectTreeCellRenderer());
        tree.setEditable(false);

        // 	Install a tableModel representing the visible rows in the tree.
        super.setModel(new FeatureTreeTableModelAdapter(treeTableModel, tree));

        FeatureTreeTableSelectionModel selectionModel = new FeatureTreeTableSelectionModel();
        tree.setSelectionModel(selectionModel);

        setCellSelectionEnabled(false);

        // Install the tree editor renderer and editor.
        setDefaultRenderer(FeatureTreeTableModel.class, tree);
        setDefaultEditor(FeatureTreeTableModel.class, new FeatureTreeTableCellEditor(tree, this));

        setShowGrid(true);
        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);

        setDefaultRenderer(PlanetDegree.class, new AspectRenderer(12, 14));
        setDefaultRenderer(Integer.class, new AspectRenderer(12, 14));
        setDefaultRenderer(String.class, new AspectRenderer(12, 14));

        // Columns 1 and 3 (the planets) are capped at 120 px and column 2 (the aspect) at 30, so
        // the model must have at least four columns.
        getTableHeader().getColumnModel().getColumn(1).setMaxWidth(120);
        getTableHeader().getColumnModel().getColumn(2).setMaxWidth(30);
        getTableHeader().getColumnModel().getColumn(3).setMaxWidth(120);

        getTableHeader().getColumnModel().getColumn(1).setPreferredWidth(120);
        getTableHeader().getColumnModel().getColumn(2).setPreferredWidth(30);
        getTableHeader().getColumnModel().getColumn(3).setPreferredWidth(120);

        expandAllNodes(tree, 0, tree.getRowCount());

    }

    /**
     * Expanding a row adds rows below it, so after a pass over rows startingIndex up to the old
     * count the method repeats over the added rows. It stops once a pass leaves the count
     * unchanged; e.g. 2 rows where row 0 opens 3 children gives 5, and the next pass covers rows 2
     * to 4.
     */
    private void expandAllNodes(JTree tree, int startingIndex, int rowCount) {
        for (int i = startingIndex; i < rowCount; ++i) {
            tree.expandRow(i);
        }

        if (tree.getRowCount() != rowCount) {
            expandAllNodes(tree, rowCount, tree.getRowCount());
        }
    }
}
