/*
 * Shows ProfileTableModel rows in a table that allows one selected row at a time and keeps an
 * outside notes pane in step with the selection. On each selection change, the listener writes the
 * pane text back for the row left behind, then loads the newly selected row's value into the pane.
 * Both steps use column -1 and are skipped while no pane is set.
 */
package telbetor.gui.featurestable;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProfileTable extends JTable {
	/**
	 * -1 means no row has been selected yet, so the first selection change skips the write-back.
	 */
	int currentSelectedIndex = -1;
	
	// outside text pane where the notes are shown:
	private JTextPane notesPane = null;
	
	private ProfileTableModel evmodel;
	
	public ProfileTable() {
		super();
		this.evmodel = new ProfileTableModel();
		setModel(evmodel);
	    setDefaultRenderer(String.class, new JTextAreaColumn());
	    
	    // The first three columns (house, ruler, active) are narrowed to 25 pixels. This relies on
	    // the model having at least three columns.
	    getTableHeader().getColumnModel().getColumn(0).setMinWidth(25);
	    getTableHeader().getColumnModel().getColumn(0).setPreferredWidth(25);
	    
	    getTableHeader().getColumnModel().getColumn(1).setMinWidth(25);
	    getTableHeader().getColumnModel().getColumn(1).setPreferredWidth(25);
	    
	    getTableHeader().getColumnModel().getColumn(2).setMinWidth(25);
	    getTableHeader().getColumnModel().getColumn(2).setPreferredWidth(25);
	    
	    // Tall rows give the JTextAreaColumn renderer room for text over several lines.
	    setRowHeight(100);
	    
	    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	    
	    getSelectionModel().addListSelectionListener(new ListSelectionListener(){
	        public void valueChanged(ListSelectionEvent event) {
	        	// The write-back has to run before currentSelectedIndex moves on; otherwise the
	        	// pane text would land on the new row.
	        	if( currentSelectedIndex != -1 && notesPane != null ) {					
					// update the model with the notes
					getModel().setValueAt(notesPane.getText(), currentSelectedIndex, -1);					
				}
				// getSelectedRow gives -1 when the selection is cleared, and the model then
				// answers "?" for that row.
				currentSelectedIndex = getSelectedRow();
				if( notesPane != null )					
					notesPane.setText(getModel().getValueAt(currentSelectedIndex, -1)+"");			
	        }
	      });		
	}
	
	public JTextPane getNotesPane() {
		return notesPane;
	}

	public void setNotesPane(JTextPane notesPane) {
		this.notesPane = notesPane;
	}

	public ProfileTableModel getEvModel() {
		return evmodel;
	}	
}
