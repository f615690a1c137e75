/*
 * Holds the data for one row of the natal profile table. The two flags mark a plain triple row or
 * a merged or influenced row, and NatalProfileTableModel uses them to choose which fields to read.
 */
package telbetor.gui.featurestable;

import java.util.ArrayList;
import java.util.List;

public class NatalFeatureItem {
	public boolean isMergedItem = false;
	public boolean isInfluencedItem = false;

	public Triple.TripleType type;
	
	public String planet = "";
	public String house = "";

	// Triple
	public List<String> payload = new ArrayList<String>();
	/**
	 * Plain rows must hold at least two entries here, because column 3 reads index 0 and index 1.
	 */
	public List<String> target = new ArrayList<String>();
	public List<String> tHouse = new ArrayList<String>();
	public List<String> active = new ArrayList<String>();

	// Merged Item
	public String houseRelationsWithTriple = "";
	public String planetRelationsWithTriple = "";
	

}
