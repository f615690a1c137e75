/*
 * Table model over a list of Event rows, split into visible rows (dataVector) and, while ignored
 * events are hidden, a side list of ignored ones. Ticking the column-6 checkbox calls setValueAt,
 * which sets the event's ignore flag. While showIgnored is false, that tick also moves the event
 * between the two lists. setShowIgnored merges the lists back and re-sorts them, or splits out
 * flagged events. Column -1 is a hidden pseudo-column for reading and writing notes.
 */
package telbetor.gui.eventstable;

import telbetor.DateUtil;
import telbetor.PlanetDegree;
import telbetor.analyse.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class EventTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts true, so the ignored list stays empty until hiding is switched on.
	 */
	private boolean showIgnored = true;

    protected String[] columnNames = { "Id", "St Dt",
    						"P1", "-", "P2", "End Dt", "X", "nId", "nxt Dt"};

    protected Vector<Event> dataVector;
    
    /**
     * Holds only events removed from view because their ignore flag was set while showIgnored was
     * false.
     */
    protected Vector<Event> ignored = new Vector<Event>();

    public EventTableModel() {
        dataVector = new Vector<Event>();
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Only the ignore checkbox can be edited, so column 6 is the only column setValueAt receives
     * from cell editing. Column -1 is written directly by callers.
     */
    public boolean isCellEditable(int row, int column) {
        if(column == 6)
        	return true;
        
        return false;
    }

    /**
     * Columns 1, 5 and 8 hold formatted date strings and fall through to String.
     */
    public Class getColumnClass(int column) {

        switch (column) {
        case 0:
        case 3:
        case 7:
        	return Integer.class;
        case 2:
        case 4:
            return PlanetDegree.class;
        case 6:
        	return Boolean.class;
        }
        return String.class;
    }

    /**
     * Column -1 returns the notes of the event.
     */
    public Object getValueAt(int row, int column) {
        // Out-of-range rows yield "?" instead of throwing, which keeps rendering going if the list
        // shrinks between calls.
        if (row >= dataVector.size()) return "?";
        if (row < 0) return "?";
        Event record = (Event)dataVector.get(row);

        switch (column) {
        case -1:
            return record.getNotes();
        case 0:
            return record.getId();
        case 1:
            return DateUtil
                    .toDateString(record.getFrom());
        case 2:
            return record.getP1();
        case 3:
            return Util
            	.getAspectName(record.getRelation());
        case 4:
            return record.getP2();
        case 5:
            return DateUtil
            		.toDateString(record.getTo());
        case 6:
        	return record.isIgnore();
        case 7:
        	return record.getNextEventId();
        case 8:
            return DateUtil
                    .toDateString(record.getFinishDate());
        }

        return "Unknown";
    }

    /**
     * Column -1 sets the notes of the event.
     */
    public void setValueAt(Object value, int row, int column) {
    	if (row >= dataVector.size()) return;
        if (row < 0) return;
    	
    	Event record = (Event)dataVector.get(row);
    	
    	if(column == 6) {
    		// This cast assumes the editor supplies a Boolean, which matches the Boolean class
    		// reported for column 6.
    		boolean ignore = ((Boolean)value).booleanValue();
    		record.setIgnore(ignore);
    		// If we aren't showing ignored events - now we have to remove this event 
    		// from the visible ones
    		if(!showIgnored) {
    			// Example: with hiding on, ticking row 4 removes that event from view and appends
    			// it to ignored. Unticking it elsewhere appends it to the end of dataVector, not
    			// its sorted place.
    			if(ignore) {
    				dataVector.remove(record);
    				ignored.add(record);
    			} else {
    				dataVector.add(record);
    				ignored.remove(record);
    			}
    			fireTableDataChanged();
    		}
    	}
    	if(column == -1) {
    		// String concatenation turns a null value into the text "null".
    		record.setNotes(value + "");
    	}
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

	/**
	 * @param showIgnored the showIgnored to set
	 */
	public void setShowIgnored(boolean showIgnored) {
		this.showIgnored = showIgnored;
		// We need to introduce/remove ignored events
		if(showIgnored) {
			// Restored events are appended to the end, so the visible order is broken until
			// sortData runs.
			for (int i = 0; i < ignored.size(); i++) {
				dataVector.add(ignored.get(i));
			}
			ignored.clear();
			
			/*
			 * This is required to sort out the order of things!
			 */
			sortData();
		} else {
			// Flagged events are collected first and then removed in a second loop. Removing
			// during the index loop would skip the element after each removal.
			for (int i = 0; i < dataVector.size(); i++) {
				Event evt = dataVector.get(i);
				if(evt.isIgnore())
					ignored.add(evt);
			}
			for (int i = 0; i < ignored.size(); i++) {
				dataVector.remove((ignored.get(i)));
			}
		}
		fireTableDataChanged();
	} 
	
	
	/**
	 * Reorders by Event's natural ordering. Arrays.sort on objects needs Event to be Comparable,
	 * otherwise it throws ClassCastException.
	 */
	private void sortData() {
		Event[] evts = dataVector.toArray(new Event[0]);
        Arrays.sort(evts);
        dataVector.clear();
        for (int i = 0; i < evts.length; i++) {
			dataVector.add(evts[i]);
		}
	}

	/**
	 * Both lists are emptied, so hidden ignored events are discarded along with the visible ones.
	 */
	public void clear() {
        dataVector.clear();
        ignored.clear();
        fireTableDataChanged();
    }
    

    /**
     * Appends as given, without sorting, de-duplication or checking the ignore flag against
     * showIgnored.
     */
    public void addEvents(ArrayList<Event> data) {
    	dataVector.addAll(data);
        
        fireTableDataChanged();
    }
    
    /**
     * Returns the live list of visible rows, so a caller's changes affect the table without firing
     * any event.
     */
    public Vector<Event> getData() {
    	return dataVector;
    }
}
