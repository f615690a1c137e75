/*
 * Serves a Vector of ProfileTableEvent rows to a JTable as nine text columns named by columnNames.
 * Rows are appended with addEvents and emptied with clear; each of these fires a full table
 * refresh so the view redraws.
 */
package telbetor.gui.featurestable;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ProfileTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	
	private boolean showIgnored = true;
	
	/**
	 * The order here must match the switch in getValueAt, which maps index 0 to house through
	 * index 8 to progResult.
	 */
	protected String[] columnNames = {"House", "Rlr", "Actve", "nhPotentials", "phPotentials", "nrPotentials", "prPotentials", "natResult", "progResult"  };

	protected Vector<ProfileTableEvent> dataVector;
	protected Vector<ProfileTableEvent> ignored = new Vector<ProfileTableEvent>();
	
	public ProfileTableModel() {
		dataVector = new Vector<ProfileTableEvent>();
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * Only column 6, "prPotentials", reports itself editable.
	 */
	public boolean isCellEditable(int row, int column) {
		if (column == 6)
			return true;
		else
			return false;
	}

	public Class getColumnClass(int column) {
		return String.class;
	}

	/**
	 * Rows out of range, including -1, answer "?" instead of throwing. Any column outside 0 to 8,
	 * such as the -1 that ProfileTable uses, falls through to "".
	 */
	public Object getValueAt(int row, int column) {
		if( row >= dataVector.size() ) return "?";
		if( row < 0 ) return "?";
		ProfileTableEvent record = (ProfileTableEvent) dataVector.get(row);
		switch (column) {
		case 0:
			return record.house;
		case 1:
			return record.ruler;		
		case 2:
			return record.active;
		case 3:
			return record.nHousePotentials;
		case 4:
			return record.pHousePotentials;
		case 5:
			return record.nRulerPotentials;
		case 6:
			return record.pRulerPotentials;
		case 7:
			return record.natalResult;
		case 8:
			return record.progResult;
		}
		return "";
	}

	public void setValueAt(Object value, int row, int column) {
		
	}

	public int getRowCount() {
		return dataVector.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public boolean isShowIgnored() {
		return showIgnored;
	}

	/**
	 * Also empties the ignored list, which addEvents never fills.
	 */
	public void clear() {
		dataVector.clear();
		ignored.clear();
		fireTableDataChanged();
	}

	public void addEvents(List<ProfileTableEvent> data) {
		dataVector.addAll(data);
		fireTableDataChanged();		
	}
	
	/**
	 * Hands out the live backing vector, so changes made through it do not fire any table event.
	 */
	public Vector<ProfileTableEvent> getData(){
		return dataVector;
	}
}
