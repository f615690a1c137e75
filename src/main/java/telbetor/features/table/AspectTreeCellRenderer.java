package telbetor.features.table;

import telbetor.PlanetDegree;
import telbetor.analyse.Util;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a FeatureNode's text. Planet nodes (a common planet, or a ruler without label) are glyph
 * letters and take the astro font when it is loaded; labels and houses take the tree font.
 */
public class AspectTreeCellRenderer extends DefaultTreeCellRenderer {

	private Font glyphFont = Util.astroFont == null ? null : Util.astroFont.deriveFont(Font.PLAIN, 14f);

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		setFont(glyphFont != null && isPlanet(value) ? glyphFont : tree.getFont());
		return this;
	}

	private static boolean isPlanet(Object value) {
		if (!(value instanceof FeatureNode))
			return false;
		FeatureNode node = (FeatureNode) value;
		if (node.getCommonPlanet() != -1)
			return !PlanetDegree.isHouse(node.getCommonPlanet());
		return node.getLabel().isEmpty() && node.getHouseOrRuler() != null && !node.getHouseOrRuler().isHouse();
	}
}
