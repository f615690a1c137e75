/*
 * Shows events in a single-selection table backed by its own EventTableModel, with EventRenderer
 * drawing planet and integer cells and set widths for nine columns. A selection listener keeps a
 * notes pane in step with the chosen row, saving the old row's text before loading the new row's.
 */
package telbetor.gui.eventstable;

import telbetor.PlanetDegree;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EventsTable extends JTable{

	int currentSelectedIndex=-1;
	private JTextPane notesPane=null;
	private EventTableModel evmodel;
	
	public EventsTable(){
		super();
		
		evmodel = new EventTableModel();
		setModel(evmodel);
		setDefaultRenderer(PlanetDegree.class,new EventRenderer());
		setDefaultRenderer(Integer.class,new EventRenderer());
		// Column indices up to 8 are addressed here, so the model must report at least nine
		// columns or this throws.
		getTableHeader().getColumnModel().getColumn(0).setMinWidth(15); 
		getTableHeader().getColumnModel().getColumn(1).setMinWidth(35);   
		getTableHeader().getColumnModel().getColumn(5).setMinWidth(35);   
		getTableHeader().getColumnModel().getColumn(2).setMinWidth(45);   
		getTableHeader().getColumnModel().getColumn(4).setMinWidth(45);   
		getTableHeader().getColumnModel().getColumn(3).setMinWidth(0);   
		getTableHeader().getColumnModel().getColumn(6).setMinWidth(0);   
		getTableHeader().getColumnModel().getColumn(3).setPreferredWidth(25); 
		getTableHeader().getColumnModel().getColumn(6).setPreferredWidth(22); 
		getTableHeader().getColumnModel().getColumn(7).setMinWidth(10);
		getTableHeader().getColumnModel().getColumn(8).setPreferredWidth(35);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent event) {
				// The text is written back through column -1 for the row selected before the
				// change, so edits survive moving to another row; currentSelectedIndex holds that
				// row between events.
				if(currentSelectedIndex != -1 && notesPane != null){
					getModel().setValueAt(notesPane.getText(),currentSelectedIndex,-1);
				}
				currentSelectedIndex = getSelectedRow(); 
				if(notesPane != null)
				notesPane.setText(""+getModel().getValueAt(currentSelectedIndex, -1));
			}        	
        });
        
	}
	
	public JTextPane getNotesPane() {
		return notesPane;
	}

	public void setNotesPane(JTextPane notesPane) {
		this.notesPane = notesPane;
	}

	public EventTableModel getEvModel() {
		return evmodel;
	}
	
}
