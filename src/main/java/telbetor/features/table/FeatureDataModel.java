/*
 * Supplies a tree table with FeatureNode trees. The tree shape comes straight from each node's
 * child list. Columns 1 to 3 show the P1, aspect and P2 of the node's aspect event, or null where
 * the node has none. Column 0's class is FeatureTreeTableModel, so the table uses the tree
 * renderer registered under that class for it.
 */
package telbetor.features.table;

import telbetor.PlanetDegree;

public class FeatureDataModel extends FeatureAbstractTreeTableModel {

    String[] columnNames = {"Item", "P1", "Asp", "P2"};
    /**
     * Indexed by column in step with columnNames; FeatureTreeTable registers its renderers and
     * editor by these classes.
     */
    Class<?>[] columnTypes = {FeatureTreeTableModel.class, PlanetDegree.class, String.class, PlanetDegree.class};

    public FeatureDataModel() {
    }

    public FeatureDataModel(FeatureNode rootNode) {
        super(rootNode);
        this.root = rootNode;
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((FeatureNode) parent).getChildren().get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((FeatureNode) parent).getChildren().size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return columnTypes[column];
    }

    @Override
    public Object getValueAt(Object node, int column) {

        switch (column) {
            case 0:
                FeatureNode fn = (FeatureNode) node;
                PlanetDegree pd = fn.getHouseOrRuler();
                // falls through: the tree column yields the P1 value

            case 1:
                return ((FeatureNode) node).getAspectEvent() == null ? null : ((FeatureNode) node).getAspectEvent().getP1();

            case 2:
                return ((FeatureNode) node).getAspectEvent() == null ? null : ((FeatureNode) node).getAspectEvent().getAspect();

            case 3:
                return ((FeatureNode) node).getAspectEvent() == null ? null : ((FeatureNode) node).getAspectEvent().getP2();

        }
        return null;
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        return true;
    }

    @Override
    public void setValueAt(Object aValue, Object node, int column) {
    }

    public void clear() {
    }

    /**
     * Replaces the current tree with the given root rather than adding to it, then notifies
     * listeners so the table reloads.
     */
    public void addEvents(FeatureNode root) {
        this.root = root;
        setRoot(root);
        fireTreeNodesChanged(root, columnTypes, null, columnNames);

    }
}
