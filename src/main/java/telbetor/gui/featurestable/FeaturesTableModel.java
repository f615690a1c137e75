/*
 * Backs a read-only JTable with a Vector of FeatureItem rows, one row per item and ten fixed
 * columns. getValueAt reads each column from a fixed field of the row's record: columns 0 and 1
 * give the interval's start and end as calendars, and 2 to 9 give occurrence values or aspector
 * lists. Rows are appended through addEvents or dropped through clear, and each of these fires a
 * full data-changed event so the table redraws.
 */
package telbetor.gui.featurestable;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class FeaturesTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * getColumnCount returns this array's length, so the ten names must stay in step with the
	 * cases 0-9 in getValueAt.
	 */
	protected String[] columnNames = { "St Dt", "End Dt", "H Ntl", "R Ntl", "H Prg", "R Prg", "H Actve", "R Actve", "H Exct", "R Exct"};

	protected Vector<FeatureItem> dataVector = new Vector<FeatureItem>();

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	@Override
	public Class getColumnClass(int column) {
		// Columns 0 and 1 report Calendar, which matches the calendar objects getValueAt returns
		// for them; every other index reports String.
		switch (column) {
		case 0:
		case 1:
			return Calendar.class; 
		default:
			return String.class;
		}
	}

	public Object getValueAt(int row, int column) {
		// Row indexes outside 0..size-1 yield "?" instead of throwing from the Vector.
		if (row>=dataVector.size())
			return "?";
		if (row<0)
			return "?";
		FeatureItem record = (FeatureItem) dataVector.get(row);
		String str = "";
		switch (column) {
		case 0:
			return record.interval.getStart().toGregorianCalendar();
		case 1:
			return record.interval.getEnd().toGregorianCalendar();
		case 2:
			return record.houseNatalOccs;
		case 3:
			return record.rulerNatalOccs;
		case 4:
			return record.houseProgOccs;
		case 5:
			return record.rulerProgOccs;
		case 6:
			str = record.houseCloseProgAspectors.toString();
			// The first and last characters of the toString text are dropped, so text such as "[a,
			// b]" shows as "a, b" and "[]" shows as an empty cell.
			return str.substring(1, str.length()-1);
		case 7:
			str = record.rulerCloseProgAspectors.toString();
			return str.substring(1, str.length()-1);
		case 8:
			str = record.houseExactProgAspectors.toString();
			return str.substring(1, str.length()-1);
		case 9:
			str = record.rulerExactProgAspectors.toString();
			return str.substring(1, str.length()-1);
		default:
			return "??";
		}
	}

	public void setValueAt(Object value, int row, int column) {
		// Rows outside 0..size-1 return before any event fires.
		if (row>=dataVector.size())
			return;
		if (row<0)
			return;
		FeatureItem record = (FeatureItem) dataVector.get(row);
		fireTableCellUpdated(row, column);
	}

	public int getRowCount() {
		return dataVector.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	// Sort the dataVector
	private void sortData() {
		// Arrays.sort on objects uses FeatureItem's natural ordering, so FeatureItem must be
		// Comparable; the Vector is then refilled in that order, and no table event is fired.
		FeatureItem[] evts = dataVector.toArray(new FeatureItem[0]);
		Arrays.sort(evts);
		dataVector.clear();
		for (int i = 0; i < evts.length; i++)
			dataVector.add(evts[i]);
	}

	public void clear() {
		dataVector.clear();
		fireTableDataChanged();
	}

	public void addEvents(List<FeatureItem> data) {
		// Items are appended unsorted and without checking for duplicates; one data-changed event
		// then redraws the whole table.
		dataVector.addAll(data);
		fireTableDataChanged();
	}

	public Vector<FeatureItem> getData() {
		// Returns the live Vector, so changes made through it fire no table events.
		return dataVector;
	}
}
