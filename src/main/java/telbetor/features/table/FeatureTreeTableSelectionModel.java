package telbetor.features.table;

import javax.swing.tree.DefaultTreeSelectionModel;

/**
 * Selection model of the tree in a FeatureTreeTable.
 */
public class FeatureTreeTableSelectionModel extends DefaultTreeSelectionModel {
}
