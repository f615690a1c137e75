package telbetor.gui.featurestable;

/**
 * Renders the occupant and aspector columns of the features table as NatalFeatureRenderer does.
 */
public class FeatureRenderer extends NatalFeatureRenderer {

	public FeatureRenderer() {
		super();
	}
}
