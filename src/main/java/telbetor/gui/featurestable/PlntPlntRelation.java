/*
 * Mutable per-pair counts: a rulership flag plus aspect and occupancy tallies.
 */
package telbetor.gui.featurestable;

public class PlntPlntRelation {

	public boolean rlrship = false;

	public int aspect = 0;

	public int occupancy = 0;

	public PlntPlntRelation() {

	}

}
