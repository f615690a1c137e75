/*
 * A JTable bound to its own AspectTableModel, with a row sorter, AspectRenderer instances for the
 * planet, integer and string column classes, and fixed widths for its three columns. Column 0
 * sorts by each planet's integer getName code, and the other columns use the sorter's default
 * ordering. Callers fill the table through getEvModel.
 */
package telbetor.gui.eventstable;

import telbetor.PlanetDegree;

import java.awt.event.MouseEvent;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

public class AspectsTable extends JTable {

	int currentSelectedIndex = -1;

	private AspectTableModel evmodel = new AspectTableModel();
	public TableRowSorter<AspectTableModel> sorter = new TableRowSorter<AspectTableModel>(evmodel);

	public AspectsTable() {

		setModel(evmodel);
		// The public sorter field is the one installed on the table, and only column 0 gets a
		// custom comparator.
		sorter.setComparator(0, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				PlanetDegree p1 = (PlanetDegree) o1;
				PlanetDegree p2 = (PlanetDegree) o2;
				int p1Val = p1.getName();
				int otherP1Val = p2.getName();
				int comp = p1Val - otherP1Val;
				return comp;
			}
		});

		setRowSorter(sorter);
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// Each column class gets its own AspectRenderer, so they do not share the reused labels.
		setDefaultRenderer(PlanetDegree.class, new AspectRenderer());
		setDefaultRenderer(Integer.class, new AspectRenderer());
		setDefaultRenderer(String.class, new AspectRenderer());
		setRowHeight(20);
		// These columns exist because setModel has already built them from the model's three
		// column names.
		getTableHeader().getColumnModel().getColumn(0).setMaxWidth(120);
		getTableHeader().getColumnModel().getColumn(1).setMaxWidth(30);
		getTableHeader().getColumnModel().getColumn(2).setMaxWidth(120);
		getTableHeader().getColumnModel().getColumn(0).setPreferredWidth(120);
		getTableHeader().getColumnModel().getColumn(1).setPreferredWidth(30);
		getTableHeader().getColumnModel().getColumn(2).setPreferredWidth(120);
		
	}

	public AspectTableModel getEvModel() {
		return evmodel;
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

}
