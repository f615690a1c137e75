package telbetor.gui.featurestable;

import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;

/**
 * One house-centred candidate of five members: the house H, a ruler R of H, a ruler R1 of R, a
 * potential lagna ruler LR (a ruler of the Ascendant) and a free planet Rx. Each of the ten member
 * pairs has a relation string from ProfileData, "rulership join activeAspect aspect" as 0/1
 * characters; a pair is related when its string holds a '1'.
 */
public class FT {

	/**
	 * Which pairs must be related for the circuit to count as completed; with applyForScoring they
	 * also choose the pairs counted in the score. The initial values match FinalEventsPanel's
	 * initial checkbox states.
	 */
	public static boolean H_R_Enabled = true, H_LR_Enabled = false, H_R1_Enabled = true, R_R1_Enabled = false,
			LR_R_Enabled = false, LR_R1_Enabled = false, H_Rx_Enabled = true, R1_Rx_Enabled = true,
			LR_Rx_Enabled = false, R_Rx_Enabled = true, applyForScoring = true;

	/** Member indexes: H 0, R 1, R1 2, LR 3, Rx 4. Pairs follow the order of the flags above. */
	private static final int[][] PAIRS = { { 0, 1 }, { 0, 3 }, { 0, 2 }, { 1, 2 }, { 3, 1 }, { 3, 2 }, { 0, 4 },
			{ 2, 4 }, { 3, 4 }, { 1, 4 } };

	/** House, R, R1, LR and Rx codes. */
	final int[] members;
	/** Relation strings of the pairs, from the last computeNatalScore. */
	private String[] relations = new String[PAIRS.length];
	/** Number of '1's in the relation strings of the counted pairs. */
	public int score;

	FT(int house, int ruler, int ruler1, int lr, int rx) {
		members = new int[] { house, ruler, ruler1, lr, rx };
	}

	private static boolean[] enabledPairs() {
		return new boolean[] { H_R_Enabled, H_LR_Enabled, H_R1_Enabled, R_R1_Enabled, LR_R_Enabled, LR_R1_Enabled,
				H_Rx_Enabled, R1_Rx_Enabled, LR_Rx_Enabled, R_Rx_Enabled };
	}

	/**
	 * Recomputes the pair relations from pfd and the score: with applyForScoring only the enabled
	 * pairs count, without it all ten.
	 */
	public void computeNatalScore(ProfileData pfd) {
		boolean[] enabled = enabledPairs();
		score = 0;
		for (int i = 0; i < PAIRS.length; i++) {
			int a = members[PAIRS[i][0]];
			int b = members[PAIRS[i][1]];
			relations[i] = PAIRS[i][0] == 0 ? pfd.getHouseRelationsAsBinraryNumber(a, b)
					: pfd.getPlanetRelationsAsBinraryNumber(a, b);
			if (!applyForScoring || enabled[i])
				score += (int) relations[i].chars().filter(c -> c == '1').count();
		}
	}

	/**
	 * True when every enabled pair is related in the last computeNatalScore. The default pairs
	 * H-R, R-Rx, Rx-R1 and R1-H make the loop H-R-Rx-R1-H, with H-Rx across it.
	 */
	public boolean isCircuitCompleted() {
		boolean[] enabled = enabledPairs();
		for (int i = 0; i < PAIRS.length; i++)
			if (enabled[i] && relations[i].indexOf('1') < 0)
				return false;
		return true;
	}

	/**
	 * One line: house name, R, R1, LR and Rx glyphs, then the score in plain text.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int m : members)
			sb.append(Util.getPlanetName(m)).append(" ");
		return sb.append("|").append(score).append("|").toString();
	}
}
