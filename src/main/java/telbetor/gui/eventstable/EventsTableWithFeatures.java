/*
 * Shows feature activation events from a FeatureActivationEventModel in a single-selection table,
 * sorted by feature string and then by start date. EventRenderer2 draws string, planet and integer
 * cells, and a calendar renderer draws the two date columns. Column widths are capped to fit six
 * columns.
 */
package telbetor.gui.eventstable;

import telbetor.PlanetDegree;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableRowSorter;

public class EventsTableWithFeatures extends JTable{

	private FeatureActivationEventModel evmodel;
	public TableRowSorter<FeatureActivationEventModel> sorter;
	
	public EventsTableWithFeatures(){
		super();
		
		evmodel = new FeatureActivationEventModel();
		sorter = new TableRowSorter<FeatureActivationEventModel>(evmodel);
		
		setModel(evmodel);
		List<RowSorter.SortKey> sortKeys = new ArrayList();
		// Sort keys apply in list order: column 0, the feature string, comes first, and column 3,
		// the start date, breaks ties, so two rows for one feature appear with the earliest start
		// first.
		sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
		sortKeys.add(new RowSorter.SortKey(3, SortOrder.ASCENDING));
		sorter.setSortKeys(sortKeys);
		setRowSorter(sorter);
		
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		
		// Registering for String covers the feature column, which the model reports as String.
		setDefaultRenderer(String.class,new EventRenderer2());
		setDefaultRenderer(PlanetDegree.class,new EventRenderer2());
		setDefaultRenderer(Integer.class,new EventRenderer2());
		setDefaultRenderer(Calendar.class,new CalendarTableCellRenderer());
		
		// Indices 0 to 5 match the six columns the model defines.
		getTableHeader().getColumnModel().getColumn(0).setMaxWidth(70);
		getTableHeader().getColumnModel().getColumn(1).setMaxWidth(70);
		getTableHeader().getColumnModel().getColumn(2).setMaxWidth(70);
		getTableHeader().getColumnModel().getColumn(3).setMaxWidth(100);
		getTableHeader().getColumnModel().getColumn(4).setMaxWidth(100);
		getTableHeader().getColumnModel().getColumn(5).setMaxWidth(40);

		getTableHeader().getColumnModel().getColumn(0).setPreferredWidth(70);
		getTableHeader().getColumnModel().getColumn(1).setPreferredWidth(70);
		getTableHeader().getColumnModel().getColumn(2).setPreferredWidth(70);
		getTableHeader().getColumnModel().getColumn(3).setPreferredWidth(100);
		getTableHeader().getColumnModel().getColumn(4).setPreferredWidth(100);
		getTableHeader().getColumnModel().getColumn(5).setPreferredWidth(40);
		
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
	}
	
public FeatureActivationEventModel getEvModel() {
    return evmodel;
}

public void mousePressed(MouseEvent e) {
}
public void mouseReleased(MouseEvent e) {
}
public void mouseEntered(MouseEvent e) {
}
public void mouseExited(MouseEvent e) {

}
	
	
}
