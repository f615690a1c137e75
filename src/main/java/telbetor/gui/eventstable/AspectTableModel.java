/*
 * Holds aspect events in a Vector and exposes each one as a read-only row with three columns:
 * first planet, aspect and second planet. Every mutator changes the vector and then fires a full
 * data-changed event so attached views redraw. addEvent and addEventsNoDuplicates skip events
 * already present by equals, while addEvents appends without checking.
 */
package telbetor.gui.eventstable;

import telbetor.PlanetDegree;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class AspectTableModel extends AbstractTableModel{
	
	private static final long serialVersionUID = 1L;
	private boolean showIgnored=true;
	protected String[] columnNames = {"P1","Asp","P2"};
	protected Vector<AspectEvent> dataVector = new Vector<>();
	
	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * The declared classes pick the default renderer the table uses: PlanetDegree for both planet
	 * columns and String for the aspect column.
	 */
	@Override
	public Class getColumnClass(int column) {
		switch (column) {
		case 0:
			return PlanetDegree.class;
		case 1:
			return String.class;
		case 2:
			return PlanetDegree.class;

		default:
			return String.class;
		}
	}

	public Object getValueAt(int row, int column) {
		// Out-of-range rows return "?" instead of throwing; the renderer turns such a non-numeric
		// value into an empty cell.
		if (row>=dataVector.size())
			return "?";
		if (row<0)
			return "?";
		AspectEvent record = (AspectEvent) dataVector.get(row);
		switch(column) {
		case 0: return record.getP1();
		case 1: return record.getAspect();
		case 2: return record.getP2();
		default: return "Unknown";
		}
	}

	public void setValueAt(Object value, int row, int column) {
		if (row>=dataVector.size())
			return ;
		if (row<0)
			return;
		AspectEvent record = (AspectEvent) dataVector.get(row);
	}

	@Override
	public int getRowCount() {
		return dataVector.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}
	public void clear() {
		dataVector.clear();
		fireTableDataChanged();
	}
	public void removeRow(int index) {
		// The index is a model row and must lie in 0..size-1, or Vector throws. AspectsTable
		// installs a sorter, so a selected view row must be converted to a model row first.
		AspectEvent evt=dataVector.remove(index);
		fireTableDataChanged();
	}
	public void removeRow(AspectEvent evt) {
		dataVector.remove(evt);
		fireTableDataChanged();
	}
	public void addEvents(ArrayList<AspectEvent> data) {
		dataVector.addAll(data);
		fireTableDataChanged();
	}
	public void addEvent(AspectEvent e) {
		if (!dataVector.contains(e)) {
			dataVector.add(e);
			fireTableDataChanged();
		}
	}
	public void addEventsNoDuplicates(ArrayList<AspectEvent> data) {
		// contains compares by equals with a linear scan per event, and only one change event
		// fires after the whole batch.
		for (AspectEvent evt: data) {
			if (!dataVector.contains(evt))
				dataVector.add(evt);
		}
		fireTableDataChanged();
	}
	public void removeEvents(ArrayList<Event2> data) {
		dataVector.removeAll(data);
		fireTableDataChanged();
	}
	/**
	 * Returns the live vector, not a copy; changes made through it fire no table event.
	 */
	public Vector<AspectEvent> getData() {
		return dataVector;
	}

}
