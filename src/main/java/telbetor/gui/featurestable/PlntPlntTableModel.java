package telbetor.gui.featurestable;

import telbetor.AspectFinder;
import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;

import com.google.common.collect.HashBasedTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class PlntPlntTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;


	private boolean showIgnored = true;

	/**
	 * Column names
	 */
	protected String[] columnNames = new String[] { "", "", "A", "B", "C", "D", "E", "F", "G", "H", "I" };

	/**
	 * Data table
	 */
	public HashBasedTable<Integer, Integer, PlntPlntRelation> relationsTable = HashBasedTable.create();

	/**
	 * The value at (p+1, q+2) is [relation p to q, relation q to p], and only pairs with p != q
	 * are stored.
	 */
	public HashBasedTable<Integer, Integer, List<PlntPlntRelation>> complexRelationsTable = HashBasedTable.create();

	private ProfileData pfd;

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

		// JTable uses this class hint to choose a default renderer for the grid columns 2 to 10.
		switch (column) {

		case 0:
		case 1:
			return String.class;

		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			return PlntPlntRelation.class;
		default:
			return String.class;
		}

	}

	@Override
	public Object getValueAt(int row, int column) {


		/**
		 * Row headings
		 */
		if (row == 1 && column == 0)
			return "A";
		if (row == 2 && column == 0)
			return "B";
		if (row == 3 && column == 0)
			return "C";
		if (row == 4 && column == 0)
			return "D";
		if (row == 5 && column == 0)
			return "E";
		if (row == 6 && column == 0)
			return "F";
		if (row == 7 && column == 0)
			return "G";
		if (row == 8 && column == 0)
			return "H";
		if (row == 9 && column == 0)
			return "I";
		// Column 1 shows the dispositee string of the planet at index row-1. It is null until
		// setProfileData has run or after clear.
		if (row == 1 && column == 1)
			return dispositeesMap.get(0);
		if (row == 2 && column == 1)
			return dispositeesMap.get(1);
		if (row == 3 && column == 1)
			return dispositeesMap.get(2);
		if (row == 4 && column == 1)
			return dispositeesMap.get(3);
		if (row == 5 && column == 1)
			return dispositeesMap.get(4);
		if (row == 6 && column == 1)
			return dispositeesMap.get(5);
		if (row == 7 && column == 1)
			return dispositeesMap.get(6);
		if (row == 8 && column == 1)
			return dispositeesMap.get(7);
		if (row == 9 && column == 1)
			return dispositeesMap.get(8);

		/**
		 * Column headings
		 */
		if (row == 0 && column == 2)
			return dispositeesMap.get(0);
		if (row == 0 && column == 3)
			return dispositeesMap.get(1);
		if (row == 0 && column == 4)
			return dispositeesMap.get(2);
		if (row == 0 && column == 5)
			return dispositeesMap.get(3);
		if (row == 0 && column == 6)
			return dispositeesMap.get(4);
		if (row == 0 && column == 7)
			return dispositeesMap.get(5);
		if (row == 0 && column == 8)
			return dispositeesMap.get(6);
		if (row == 0 && column == 9)
			return dispositeesMap.get(7);
		if (row == 0 && column == 10)
			return dispositeesMap.get(8);

		// Diagonal cells have no entry and show an empty string.
		if (complexRelationsTable.contains(row, column))
			return complexRelationsTable.get(row, column);

		return "";

	}

	@Override
	public void setValueAt(Object value, int row, int column) {


	}

	@Override
	public int getRowCount() {
		return 10;
	}

	@Override
	public int getColumnCount() {
		return 11;
	}

	public boolean isShowIgnored() {
		return showIgnored;
	}

	/**
	 * pfd is not reset, so the last ProfileData stays referenced.
	 */
	public void clear() {
		relationsTable.clear();
		complexRelationsTable.clear();
		dispositeesMap.clear();
		fireTableDataChanged();
	}

	public void setProfileData(ProfileData pfd) {
		// Only relationsTable is emptied here; dispositeesMap and complexRelationsTable are
		// overwritten key by key further down.
		relationsTable.clear();

		this.pfd = pfd;

		for (int p : Computations.allPlanets) {
			for (int q : Computations.allPlanets) {

				// The relation is written back only when one of the tests below holds, so a pair
				// with no direct link has no entry, and relationsTable.get returns null for it.
				PlntPlntRelation x = relationsTable.get(p + 1, q + 2);
				if (x == null)
					x = new PlntPlntRelation();

				// The arguments are reversed: the flag at (p, q) is set when q rules p.
				if (pfd.isP1RulerOfP2(q, p)) {
					x.rlrship = true;
					relationsTable.put(p + 1, q + 2, x);
				}
				if (pfd.joinExcludeSamePlanet(p, q)) {
					x.occupancy += 1;
					relationsTable.put(p + 1, q + 2, x);
				}
				// containsEntry is a yes-or-no test, so a pair gains at most one aspect on each
				// call.
				if (AspectFinder.activePlanetAsps.containsEntry(p, q)) {
					x.aspect++;
					relationsTable.put(p + 1, q + 2, x);
				}

			}
		}

		/**
		 * Map dispositees
		 */
		for (int p : Computations.allPlanets) {
			// Houses are dropped, and the planet names are joined with no separator, which
			// getComplexRelation later reads back one character at a time.
			Set<Integer> ds = pfd.getDispositees(p);

			StringBuffer sbf = new StringBuffer();
			for (int x : ds)
				if (!PlanetDegree.isHouse(x))
					sbf.append(Util.getPlanetName(x));

			dispositeesMap.put(p, sbf.toString());

		}

		/**
		 * Map relations
		 */
		for (int p : Computations.allPlanets) {
			for (int q : Computations.allPlanets) {
				if (p != q) {
					PlntPlntRelation rel1 = getComplexRelation(p, q, false);
					PlntPlntRelation rel2 = getComplexRelation(q, p, false);
					List<PlntPlntRelation> list = new ArrayList<PlntPlntRelation>();
					list.add(rel1);
					list.add(rel2);
					complexRelationsTable.put(p + 1, q + 2, list);
				}
			}
		}

		fireTableDataChanged();
	}


	private HashMap<Integer, String> dispositeesMap = new HashMap<Integer, String>();

	public HashBasedTable<Integer, Integer, PlntPlntRelation> getData() {
		return relationsTable;
	}

/**
 * Builds a new relation for p to q from the direct entry in relationsTable and the dispositees of
 * p. When print is true, each step that counts is written to standard output. dispositeesMap must
 * already be filled, or both sets stay empty and only the direct rulership counts.
 */
public PlntPlntRelation getComplexRelation(Integer p, Integer q, boolean print ) {
		HashSet<Integer> setP = new HashSet<Integer>();
		HashSet<Integer> setQ = new HashSet<Integer>();
		PlntPlntRelation x;

		String dispsP = dispositeesMap.get(p);
		if (dispsP!=null && dispsP.length() > 0) {
			// Each character is taken as one planet name and turned back into a planet index.
			for (char x2 : dispsP.toCharArray())
				setP.add(Util.getPlanetName(x2 + ""));
		}

		String dispsQ = dispositeesMap.get(q);
		if (dispsQ!=null && dispsQ.length() > 0) {
			for (char x3 : dispsQ.toCharArray())
				setQ.add(Util.getPlanetName(x3 + ""));
		}

		x = new PlntPlntRelation();

		// Rulership holds when the direct entry has it or q is one of p's dispositees, and it adds
		// one to occupancy.
		if (relationsTable.get(p + 1, q + 2) != null) {
			// Direct rulership
			x.rlrship = relationsTable.get(p + 1, q + 2).rlrship || setP.contains(q);
			x.occupancy += x.rlrship ? 1 : 0;
			if (print)
				if (x.rlrship)
					System.out.println(PlanetDegree.getPlanetNameString(p) + " in Rlrship " + PlanetDegree.getPlanetNameString(q));
		}

		// Removing each planet from the other's set keeps the loop below from counting q through
		// its own entry at (q+1, q+2).
		setP.remove(q);
		setQ.remove(p);
		if (setP.contains(q)) {
			if (print)
				System.out.println(PlanetDegree.getPlanetNameString(p) + " is dipositor of " + PlanetDegree.getPlanetNameString(q));
			x.occupancy++;
		}
		if (setQ.contains(p)) {
			if (print)
				System.out.println(PlanetDegree.getPlanetNameString(q) + " is dipositor of " + PlanetDegree.getPlanetNameString(p));
			x.occupancy++;
		}

		// Indirect rulership
		for (int p1 : setP) {
			// If a direct relation exists
			PlntPlntRelation y = relationsTable.get(p1 + 1, q + 2);
			if (y != null) {
				// Aspects
				if (y.aspect > 0) {
					if (print)
						System.out.println(PlanetDegree.getPlanetNameString(p1) + " is aspector of " + PlanetDegree.getPlanetNameString(q) + "(" + y.aspect + ")");
					x.aspect += y.aspect;
				}

				// Ofcp
				if (y.occupancy > 0) {
					if (print)
						System.out.println(PlanetDegree.getPlanetNameString(p1) + " joins " + PlanetDegree.getPlanetNameString(q) + "(" + y.occupancy + ")");
					x.occupancy += y.occupancy;
				}

				// Ruler
				if (y.rlrship) {
					if (print)
						System.out.println(PlanetDegree.getPlanetNameString(p1) + " in rulership " + PlanetDegree.getPlanetNameString(q));
					// Inside this branch the expression is always 1, so each ruling dispositee
					// adds exactly one.
					x.occupancy += y.rlrship ? 1 : 0;
				}

			}

		}

		if (print)
			System.out.println("  ---- ");

		return x;
	}

}
