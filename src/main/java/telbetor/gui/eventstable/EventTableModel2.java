/*
 * Read-only table model over a list of Event2 rows. It shows the original planets, the aspect
 * name, the start and end values, the event type and the time period. Rows change only through
 * addEvents, the two removeRow methods and clear. Each of these fires a full table-data change.
 * The showIgnored flag and the ignored list are only read or cleared here.
 */
package telbetor.gui.eventstable;

import telbetor.PlanetDegree;
import telbetor.analyse.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class EventTableModel2 extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private boolean showIgnored = true;

    protected String[] columnNames = { "P1", "-", "P2", "St Dt",
    						"End Dt", "Tp", "T"};

    protected Vector<Event2> dataVector;
    
    protected Vector<Event2> ignored = new Vector<Event2>();

    public EventTableModel2() {
        dataVector = new Vector<Event2>();
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * No cell is editable, so JTable never starts an edit that would call setValueAt.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Column 5, the event type, falls through to String. Columns 3 and 4 are declared Calendar and
     * are returned unformatted by getValueAt.
     */
    public Class getColumnClass(int column) {

        switch (column) {
        case 0:
        case 2:
            return PlanetDegree.class;
        case 1:
        	return Integer.class;
        case 3:
        case 4:
            return Calendar.class;
        case 6:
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
            // The numeric relation is turned into its display name here, so this column holds
            // text.
            return Util
                    .getAspectName(record.getRelation());
        case 2:
            return record.getOriginalP2();
        case 3:
            return record.getFrom();
        case 4:
        	return record.getTo();

        case 5:
            return record.getEvtType();

        case 6:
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
     * Vector.remove(int) throws ArrayIndexOutOfBoundsException for a bad index. On success the
     * removed event is printed to standard output.
     */
    public void removeRow(int rowIndex) {
    	Event2 evt = dataVector.remove(rowIndex);
    	System.out.println("removed " + evt);
    	fireTableDataChanged();
    }
    
    /**
     * Removes only the first element equal to evt by equals. The table change is fired even when
     * nothing matched, and removed reports whether a match was found.
     */
    public void removeRow(Event2 evt) {
    	boolean removed = dataVector.remove(evt);
    	System.out.println("Removed " + evt + " successfully? " + removed);
    	fireTableDataChanged();
    }

    /**
     * Appends without de-duplication. EventTableModel3.addEventsNoDuplicates covers the
     * duplicate-free case.
     */
    public void addEvents(ArrayList<Event2> data) {
    	dataVector.addAll(data);
        
        fireTableDataChanged();
    }
    
    public Vector<Event2> getData() {
    	return dataVector;
    }
}
