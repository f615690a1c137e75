/*
 * A read-only table model over a vector of FeatureActivationEvent rows, each showing its feature
 * string and the planets, dates and time period of its wrapped Event2. Rows are added, removed or
 * cleared through the model's methods, and each of these fires a full data change so the table and
 * its sorter redraw.
 */
package telbetor.gui.eventstable;

import telbetor.PlanetDegree;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class FeatureActivationEventModel extends AbstractTableModel{
	
	private static final long serialVersionUID = 1L;
	private boolean showIgnored = true;
	protected String columnNames[] = new String[]{"F","P1","P2","St Dt","End Dt","T"};
	protected Vector<FeatureActivationEvent> dataVector;
	protected Vector<FeatureActivationEvent> ignored = new Vector<FeatureActivationEvent>();
	
	public FeatureActivationEventModel(){
		dataVector = new Vector<FeatureActivationEvent>();
	}
	
	public String getColumnName(int column) {
		return columnNames[column];
	}
	
	public boolean isCellEditable(int row, int column) { 
		return false; 
	}
	
	/**
	 * These classes pick the table's renderers; columns 3 and 4 are Calendar, so they get the
	 * calendar renderer.
	 */
	public Class getColumnClass(int column){
		switch(column){
			case 0: return String.class;
			case 1: return PlanetDegree.class;
			case 2: return PlanetDegree.class;
			case 3: return Calendar.class;
			case 4: return Calendar.class;
			case 5: return Double.class;
			default: return String.class;
		}
	}
	
	public Object getValueAt(int row, int column){
		
		// Out-of-range rows, such as -1 from an empty selection, yield a placeholder instead of
		// throwing.
		if(row >= dataVector.size()){
			return "?";
		}
		if(row <0){
			return "?";
		}
		
		Event2 record = dataVector.get(row).activationEvent;

		switch (column) {
			case 0:
				return dataVector.get(row).featureString;
			case 1:
				return record.getOriginalP1();
			case 2:
				return record.getOriginalP2();
			case 3:
				return record.getFrom();
			case 4:
				return record.getTo();	
			case 5:
				return record.getTimePeriod();
			default:
				return "Unknown";
		}
	}
	
	/**
	 * Edits are discarded, in line with isCellEditable returning false.
	 */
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

	public void clear(){
		dataVector.clear();
		ignored.clear();
		fireTableDataChanged();
	}
	
	public void removeRow(int index){
		// Vector.remove throws for an index outside 0 to size minus one.
		Event2 evt = dataVector.remove(index).activationEvent;
		System.out.println("removed "+evt);
		fireTableDataChanged();
	}
	
	//removes the first row whose activation event matches
	public void removeRow(Event2 evt){
		// A null evt matches nothing, yet the change event still fires.
		for(int i=0;i<dataVector.size();i++){
			if(evt != null && evt.equals(dataVector.get(i).activationEvent)){
				dataVector.remove(i);
				break;
			}
		}
		fireTableDataChanged();
	}
	
	public void addEvents(ArrayList<FeatureActivationEvent> data){
		dataVector.addAll(data);
		fireTableDataChanged();
	}
	
	public void addEventsNoDuplicates(ArrayList<FeatureActivationEvent> data){
		for(FeatureActivationEvent evt : data){
			// FeatureActivationEvent defines no equals, so contains compares identity: only the
			// same object counts as a duplicate, not one with equal fields.
			if(!dataVector.contains(evt)){
				dataVector.add(evt);
			}
		}
		fireTableDataChanged();
	}
	
	public void removeEvents(ArrayList<FeatureActivationEvent> data){
		dataVector.removeAll(data);
		fireTableDataChanged();
	}


	/**
	 * The live vector is returned, so changes made through it need a fire call to show.
	 */
	public Vector<FeatureActivationEvent> getData(){
		return dataVector;
	}


}
