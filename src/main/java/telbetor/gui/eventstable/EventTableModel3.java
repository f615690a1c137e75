/*
 * Read-only, five-column table model over a list of Event2 rows: the two original planets, the
 * from and to values, and the time period. Rows are added in bulk, with or without skipping equal
 * events, and removed one at a time or in bulk. Each change fires a full table-data change. The
 * showIgnored flag and the ignored list are only read or cleared here.
 */
package telbetor.gui.eventstable;

import telbetor.PlanetDegree;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class EventTableModel3 extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private boolean showIgnored = true;

    protected String[] columnNames = { "P1", "P2", "From", "To", "Period"};

    protected Vector<Event2> dataVector;
    
    protected Vector<Event2> ignored = new Vector<Event2>();

    public EventTableModel3() {
        dataVector = new Vector<Event2>();
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Nothing is editable, so setValueAt is not reached through cell editing.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public Class getColumnClass(int column) {

        switch (column) {
        case 0:
        case 1:
            return PlanetDegree.class;
        case 2:
        case 3:
            return Calendar.class;
        case 4:
        	return Double.class;
        }
        return String.class;
    }

    public Object getValueAt(int row, int column) {
        // Out-of-range rows yield "?" instead of throwing.
        if (row >= dataVector.size()) return "?";
        if (row < 0) return "?";
        Event2 record = (Event2)dataVector.get(row);

        switch (column) {
        case 0:
            return record.getOriginalP1();
        case 1:
            return record.getOriginalP2();

        case 2:
            return record.getFrom();
        case 3:
        	return record.getTo();

        case 4:
            return record.getTimePeriod();
        }

        return "Unknown";
    }

    public void setValueAt(Object value, int row, int column) {
    	if (row >= dataVector.size()) return;
        if (row < 0) return;
    	
    	Event2 record = (Event2)dataVector.get(row);
    }

    public int getRowCount() {
        return dataVector.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    /**
	 * @return the showIgnored
	 */
	public boolean isShowIgnored() {
		return showIgnored;
	}

	public void clear() {
        dataVector.clear();
        ignored.clear();
        fireTableDataChanged();
    }
    
    /**
     * A bad index throws ArrayIndexOutOfBoundsException from Vector.remove(int). On success the
     * removed event is printed.
     */
    public void removeRow(int rowIndex) {
    	Event2 evt = dataVector.remove(rowIndex);
    	System.out.println("removed " + evt);
    	fireTableDataChanged();
    }
    
    /**
     * Removes only the first equal element and, unlike EventTableModel2, prints nothing.
     */
    public void removeRow(Event2 evt) {
    	dataVector.remove(evt);
    	fireTableDataChanged();
    }

    public void addEvents(ArrayList<Event2> data) {
    	dataVector.addAll(data);
        
        fireTableDataChanged();
    }
    
    /**
     * Each candidate is checked against the growing list, so duplicates inside data are also
     * dropped. Example: with [A, B] shown and data [B, C, C], B is skipped, the first C is added
     * and the second C is skipped, giving [A, B, C]. Each contains call scans the whole list.
     */
    public void addEventsNoDuplicates(ArrayList<Event2> data) {
    	for (Iterator<Event2> iterator = data.iterator(); iterator.hasNext();) {
			Event2 evt = iterator.next();
			if(!dataVector.contains(evt)) {
				dataVector.add(evt);
			}			
		}
        
        fireTableDataChanged();
    }
    
    /**
     * removeAll drops every element equal to any element of data, including repeated copies.
     */
    public void removeEvents(ArrayList<Event2> data) {
    	dataVector.removeAll(data);
        
        fireTableDataChanged();
    }
    
    /**
     * Returns the live list, so a caller's changes bypass the change notification.
     */
    public Vector<Event2> getData() {
    	return dataVector;
    }
}
