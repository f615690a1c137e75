package telbetor.gui.featurestable;

import telbetor.gui.eventstable.CalendarTableCellRenderer;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Table of feature rows with single-row selection; the selected row index is tracked in
 * currentSelectedIndex.
 */
public class FeaturesTable extends JTable  {

	int currentSelectedIndex = -1; // denotes the index of the row
									// selected, -1 indicates
									// none selected
	private FeaturesTableModel featureModel = new FeaturesTableModel();
	
	public FeaturesTable() {
		setModel(featureModel);
		setCellSelectionEnabled(true);
		getTableHeader().getColumnModel().getColumn(0).setMinWidth(75);
		getTableHeader().getColumnModel().getColumn(1).setMinWidth(75);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// getSelectedRow gives -1 when the selection is cleared, which keeps the "none
				// selected" meaning.
				currentSelectedIndex = getSelectedRow();
			}
		});
	}

	/**
	 * getCellRenderer sends just columns 0 and 1 here, where the model returns Calendar values.
	 */
	DefaultTableCellRenderer dateRenderer = new CalendarTableCellRenderer();
	
	FeatureRenderer astroRenderer = new FeatureRenderer();
	DoubleFeatureRenderer doubleAstroRenderer = new DoubleFeatureRenderer();
	
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// Renderer choice must follow the model's column layout: 0-1 dates, 2-3 double renderer, 4
		// onward single renderer. A dragged header moves the view column, so it is mapped back.
		column = convertColumnIndexToModel(column);
		if (column == 0 || column == 1)
			return dateRenderer;
		else if (column == 2 || column == 3)
			return doubleAstroRenderer;
		else
			return astroRenderer;
	}

	public FeaturesTableModel getEvModel() {
		return featureModel;
	}

}
