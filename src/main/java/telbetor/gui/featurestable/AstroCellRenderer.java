package telbetor.gui.featurestable;

import telbetor.gui.eventstable.AstroListCellRenderer;

/**
 * List and combo renderer for planet glyph entries; the rendering is AstroListCellRenderer's.
 */
public class AstroCellRenderer extends AstroListCellRenderer {
}
