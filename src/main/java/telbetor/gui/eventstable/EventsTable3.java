/*
 * Displays events from EventTableModel3 in a table sorted ascending by column 2 through a
 * TableRowSorter. EventRenderer2 draws planet and integer cells, and a calendar renderer draws
 * dates. Column widths are capped, and resizing is shared across all columns. As in EventsTable,
 * selection changes save the notes pane's text to the previous row and load the new row's notes,
 * but rows are tracked as model indices.
 */
package telbetor.gui.eventstable;

import telbetor.PlanetDegree;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

public class EventsTable3 extends JTable implements MouseListener{

	int currentSelectedIndex=-1;
	private JTextPane notesPane=null;
	private EventTableModel3 evmodel;
	
	/**
	 * Public so callers can change the sort keys or add filters; once the sorter is set on the
	 * table, view and model row order can differ.
	 */
	public TableRowSorter<EventTableModel3> sorter;
	
	public EventsTable3(){
		super();
		
		evmodel = new EventTableModel3();
		sorter = new TableRowSorter<EventTableModel3>(evmodel);
		
		setModel(evmodel);
		List<RowSorter.SortKey> sortKeys = new ArrayList();
		sortKeys.add(new RowSorter.SortKey(2, SortOrder.ASCENDING));
		sorter.setSortKeys(sortKeys);
		setRowSorter(sorter);
		
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		
		setDefaultRenderer(PlanetDegree.class,new EventRenderer2());
		setDefaultRenderer(Integer.class,new EventRenderer2());
		setDefaultRenderer(Calendar.class,new CalendarTableCellRenderer());
		
		// Five columns are addressed, so the model needs at least five.
		getTableHeader().getColumnModel().getColumn(0).setMaxWidth(70);
		getTableHeader().getColumnModel().getColumn(1).setMaxWidth(70);
		getTableHeader().getColumnModel().getColumn(2).setMaxWidth(100);
		getTableHeader().getColumnModel().getColumn(3).setMaxWidth(100);
		getTableHeader().getColumnModel().getColumn(4).setMaxWidth(40);

		getTableHeader().getColumnModel().getColumn(0).setPreferredWidth(70);
		getTableHeader().getColumnModel().getColumn(1).setPreferredWidth(70);
		getTableHeader().getColumnModel().getColumn(2).setPreferredWidth(100);
		getTableHeader().getColumnModel().getColumn(3).setPreferredWidth(100);
		getTableHeader().getColumnModel().getColumn(4).setPreferredWidth(40);

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent event) {
				if(currentSelectedIndex != -1 && notesPane != null){
					// currentSelectedIndex is already a model index, so it goes to the model
					// without conversion.
					getModel().setValueAt(notesPane.getText(),currentSelectedIndex,-1);
				}
				// The model row is kept, since the sorter's view order differs from the model's.
				currentSelectedIndex = getSelectedRow() == -1 ? -1 : convertRowIndexToModel(getSelectedRow());
				if(notesPane != null)
				notesPane.setText(""+getModel().getValueAt(currentSelectedIndex, -1));
			}        	
        });
        
		// The table listens to its own mouse events, and every handler is empty.
		addMouseListener(this);
	}

	public JTextPane getNotesPane() {
		return notesPane;
	}

	public void setNotesPane(JTextPane notesPane) {
		this.notesPane = notesPane;
	}
	
public EventTableModel3 getEvModel() {
    return evmodel;
}

public void mouseClicked(MouseEvent e) {
	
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
