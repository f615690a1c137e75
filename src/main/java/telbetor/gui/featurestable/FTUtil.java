package telbetor.gui.featurestable;

import telbetor.AspectFinder;
import telbetor.PlanetDegree;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the FTs of a chart per house and sorts the natal aspects by whether their planets meet
 * in a completed FT circuit.
 */
public class FTUtil {

	/** The FTs of each house, keyed by house code 201 to 212. */
	public static ArrayListMultimap<Integer, FT> ftMap = ArrayListMultimap.create();

	/** Highest score first; equal scores by text. */
	public static Comparator<FT> comparatorFT = Comparator.comparingInt((FT f) -> f.score).reversed()
			.thenComparing(FT::toString);

	/**
	 * Rebuilds ftMap for pfd, then returns three lists of natal aspects ("A-B" glyph pairs):
	 * [0] related, both planets in one completed FT; [1] unrelated, both planets in completed FTs
	 * but never the same one; [2] orphan, a planet in no completed FT. A null pfd leaves ftMap
	 * empty and gives three empty lists.
	 */
	public static List<List<String>> identifyNatalAsps(ProfileData pfd) {
		List<List<String>> lists = new ArrayList<List<String>>();
		for (int i = 0; i < 3; i++)
			lists.add(new ArrayList<String>());
		buildFTs(pfd);
		if (pfd == null)
			return lists;

		// Which planets meet in some completed FT, and which are in any.
		HashMultimap<Integer, Integer> together = HashMultimap.create();
		for (FT f : ftMap.values()) {
			if (!f.isCircuitCompleted())
				continue;
			for (int i = 1; i < f.members.length; i++)
				for (int j = 1; j < f.members.length; j++)
					together.put(f.members[i], f.members[j]);
		}

		// Each unordered planet pair once; the south node (12) mirrors the north node and is left
		// out, as in EvtsUtil2.
		Set<String> seen = new HashSet<String>();
		for (Map.Entry<Integer, Integer> asp : AspectFinder.activePlanetAsps.entries()) {
			int p = asp.getKey();
			int q = asp.getValue();
			if (p == 12 || q == 12 || PlanetDegree.isHouse(p) || PlanetDegree.isHouse(q)
					|| !seen.add(Math.min(p, q) + "-" + Math.max(p, q)))
				continue;
			String name = Util.getPlanetName(p) + "-" + Util.getPlanetName(q);
			if (together.containsEntry(p, q))
				lists.get(0).add(name);
			else if (together.containsKey(p) && together.containsKey(q))
				lists.get(1).add(name);
			else
				lists.get(2).add(name);
		}
		return lists;
	}

	/**
	 * One FT per house H, ruler R of H, ruler R1 of R, ruler LR of the Ascendant and planet Rx
	 * other than R, R1 and LR; rulers are taken with orb. Each FT is scored with the current flags.
	 */
	private static void buildFTs(ProfileData pfd) {
		ftMap.clear();
		if (pfd == null)
			return;
		Set<Integer> lagnaRulers = pfd.getDispositorsWithOrb(201);
		for (int h : Util.allHouses)
			for (int r : pfd.getDispositorsWithOrb(h))
				for (int r1 : pfd.getDispositorsWithOrb(r))
					for (int lr : lagnaRulers)
						for (PlanetDegree x : pfd.getPlanets()) {
							int rx = x.getName();
							// R1 is another planet than R, and Rx is none of R, R1 and LR.
							if (r1 == r || rx == r || rx == r1 || rx == lr)
								continue;
							FT f = new FT(h, r, r1, lr, rx);
							f.computeNatalScore(pfd);
							ftMap.put(h, f);
						}
	}
}
