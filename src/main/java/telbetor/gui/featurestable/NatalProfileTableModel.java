/*
 * A read-only, five-column table model over a Vector of NatalFeatureItem, which builds every cell
 * as a String when it is asked for. Plain rows show the planet, house, payload list, first target
 * with the second in brackets, and target houses. Merged or influenced rows show a marker in
 * column 0, their planet under Payload, and their two relation strings in the last two columns.
 * addEvents appends rows and clear empties the vector, and each fires a full data change.
 */
package telbetor.gui.featurestable;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class NatalProfileTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Column names
	 */
	protected String[] columnNames = new String[] { "Plnt", "House", "Payload", "Target", "T House" };

	protected Vector<NatalFeatureItem> dataVector = new Vector<NatalFeatureItem>();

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
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int column) {

		// Rows outside the range give "?" and do not throw.
		if (row >= dataVector.size()) {
			return "?";
		}

		if (row < 0) {
			return "?";
		}

		NatalFeatureItem record = dataVector.get(row);

		String text = "";

		switch (column) {

		case 0:
			if (record.isMergedItem)
				return "-";
			else if (record.isInfluencedItem)
				return ">";
			else
				return record.planet;
		// Both branches return the house, so every kind of row shows it.
		case 1:
			if (!record.isInfluencedItem && !record.isMergedItem)
				return record.house;
			else
				return record.house;

		case 2:
			if (!record.isInfluencedItem && !record.isMergedItem) {
				text = record.payload.toString();
				// This strips the brackets from List.toString, so [a, b] becomes "a, b".
				return text.substring(1, text.length() - 1);
			} else {
				return record.planet;
			}
		case 3:

			if (!record.isInfluencedItem && !record.isMergedItem) {
				text = record.target.get(0) + "  [" + record.target.get(1) + "]";
				return text;
			} else {
				return record.houseRelationsWithTriple;
			}

		case 4:
			if (!record.isInfluencedItem && !record.isMergedItem) {
				text = record.tHouse.toString();
				return text.substring(1, text.length() - 1);
			}
			else
				return record.planetRelationsWithTriple;

		}

		// Only columns outside 0 to 4 reach this line.
		return "??";
	}

	@Override
	public void setValueAt(Object value, int row, int column) {

		if (row >= dataVector.size()) {
			return;
		}

		if (row < 0) {
			return;
		}

		NatalFeatureItem record = dataVector.get(row);

		// Free text
		// ..no action required

		fireTableCellUpdated(row, column);

	}

	@Override
	public int getRowCount() {
		return dataVector.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	private void sortData() {

		NatalFeatureItem[] evts = dataVector.toArray(new NatalFeatureItem[0]);
		Arrays.sort(evts);
		dataVector.clear();

		for (int i = 0; i < evts.length; i++) {
			dataVector.add(evts[i]);
		}

	}

	public void clear() {
		dataVector.clear();
		fireTableDataChanged();
	}

	public void addEvents(List<NatalFeatureItem> data) {
		dataVector.addAll(data);
		fireTableDataChanged();
	}

	/**
	 * This returns the live vector, which NatalProfileTable.identifyRow reads by row index.
	 */
	public Vector<NatalFeatureItem> getData() {
		return dataVector;
	}
}
