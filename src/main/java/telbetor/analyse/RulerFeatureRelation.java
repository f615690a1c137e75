/*
 * Keeps the scores and event lists that relate a house and its ruler to a set of feature planets,
 * measured against an activation interval. computeProgEventCounts turns each of twelve event lists
 * into a count through computeCount and adds that count onto the matching score field. Because it
 * adds, calling it twice doubles the scores. countValid then tests the summed occupant scores
 * against a threshold. fillFPs and assignFPs copy planets between the fp1..fp4 slots and the
 * featurePlanets set, in opposite directions, and instances sort by activationHouse.
 */
package telbetor.analyse;

import telbetor.PlanetDegree;

import com.google.common.collect.ArrayListMultimap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.Interval;

public class RulerFeatureRelation implements Comparable<RulerFeatureRelation> {

	public int activationHouse = -1;
	public int ruler = -1;

	public int houseFPAspScore = 0;
	public int houseFPOccScore = 0;
	public int houseFPRlrScore = 0;

	public int houseFPxAspScore = 0;
	public int houseFPxOccScore = 0;
	public int houseFPxRlrScore = 0;

	public int rlrFPAspScore = 0;
	public int rlrFPOccScore = 0;
	public int rlrFPRlrScore = 0;

	public int rlrFPxAspScore = 0;
	public int rlrFPxOccScore = 0;
	public int rlrFPxRlrScore = 0;

	public Interval activationInterval;

	public List<EventInterval> houseFPWideAspects = new ArrayList<EventInterval>();
	public List<EventInterval> houseFPOccupants = new ArrayList<EventInterval>();
	public List<EventInterval> houseFPRulers = new ArrayList<EventInterval>();
	public List<EventInterval> rlrFPWideAspects = new ArrayList<EventInterval>();
	public List<EventInterval> rlrFPOccupants = new ArrayList<EventInterval>();
	public List<EventInterval> rlrFPRulers = new ArrayList<EventInterval>();

	public List<EventInterval> houseFPxWideAspects = new ArrayList<EventInterval>();
	public List<EventInterval> houseFPxOccupants = new ArrayList<EventInterval>();
	public List<EventInterval> houseFPxRulers = new ArrayList<EventInterval>();
	public List<EventInterval> rlrFPxWideAspects = new ArrayList<EventInterval>();
	public List<EventInterval> rlrFPxOccupants = new ArrayList<EventInterval>();
	public List<EventInterval> rlrFPxRulers = new ArrayList<EventInterval>();

	/**
	 * Package-private; within this class only toLongString reads it.
	 */
	Set<Integer> symbolicHouses = new HashSet<Integer>();

	/**
	 * A value of -1 marks an unset slot, and fp0 is never moved into or out of featurePlanets by
	 * fillFPs or assignFPs.
	 */
	public int fp0 = -1;
	public int fp1 = -1;
	public int fp2 = -1;
	public int fp3 = -1;
	public int fp4 = -1;
	public Set<Integer> featurePlanets = new HashSet<Integer>();

	boolean isActivation = false;

	public void fillFPs() {
		// Runs only while the set is still empty and fp1 is set, so an existing set is never
		// overwritten. A gap is tolerated: with fp2 at -1 and fp3 set, fp3 is still added.
		if (featurePlanets.isEmpty() && fp1 != -1) {
			featurePlanets.add(fp1);
			if (fp2 != -1)
				featurePlanets.add(fp2);
			if (fp3 != -1)
				featurePlanets.add(fp3);
			if (fp4 != -1)
				featurePlanets.add(fp4);
		}
	}

	public void assignFPs() {
		// Fills only slots still at -1, in HashSet iteration order, so slot order need not match
		// insertion order. Planets beyond the last free slot are skipped.
		for (int p : featurePlanets) {
			if (fp1 == -1) {
				fp1 = p;
				continue;
			}
			if (fp2 == -1) {
				fp2 = p;
				continue;
			}
			if (fp3 == -1) {
				fp3 = p;
				continue;
			}
			if (fp4 == -1) {
				fp4 = p;
				continue;
			}
		}
	}

	public String toLongString() {
		// activationHouse is rendered through the planet-name lookup as well.
		String str = PlanetDegree.getPlanetNameString(activationHouse) + "-";
		str += PlanetDegree.getPlanetNameString(ruler) + " ";
		str += " [ [" + houseFPAspScore + " " + houseFPOccScore + " " + houseFPRlrScore;
		str += "; " + houseFPxAspScore + " " + houseFPxOccScore + " " + houseFPxRlrScore + "]";
		str += "; [" + rlrFPAspScore + " " + rlrFPOccScore + " " + rlrFPRlrScore + "]";
		str += "; [" + rlrFPxAspScore + " " + rlrFPxOccScore + " " + rlrFPxRlrScore + "] ]";
		// fp0 comes before the dash, then the feature-planet set, then the symbolic houses after
		// the semicolon.
		str += " [ " + PlanetDegree.getPlanetNameString(fp0) + " - ";
		for (int h : featurePlanets) {
			str += PlanetDegree.getPlanetNameString(h) + " ";
		}
		str += "; ";
		for (int h : symbolicHouses) {
			str += PlanetDegree.getPlanetNameString(h) + " ";
		}
		str += "] ";
		return str;
	}

	@Override
	public int compareTo(RulerFeatureRelation o) {
		// Ascending by activationHouse; two relations with the same house compare as 0 whatever
		// their rulers are.
		return activationHouse - o.activationHouse;
	}

	public boolean countValid(int threshold) {
		int houseAspThreshold = threshold;
		int houseRlrThreshold = 0;
		int p1OccThreshold = threshold;
		int p1RlrThreshold = 0;

		boolean b = true;
		boolean b0 = houseFPAspScore + houseFPxAspScore >= houseAspThreshold;
		boolean b1 = houseFPRlrScore + houseFPxRlrScore >= houseRlrThreshold;
		boolean b2 = rlrFPOccScore + rlrFPxOccScore >= p1OccThreshold;
		boolean b3 = rlrFPRlrScore + rlrFPxRlrScore >= p1RlrThreshold;
		// only the combined occupant score decides validity
		b = rlrFPOccScore + rlrFPxOccScore + houseFPOccScore + houseFPxOccScore >= threshold;
		// Example: with threshold 2, rlrFPOccScore 1 and houseFPxOccScore 1 sum to 2, so the
		// result is true.
		return b;
	}

	/**
	 * activationInterval must be set whenever any list holds more than one event, because
	 * computeCount reads it in that case.
	 */
	public void computeProgEventCounts() {
		houseFPAspScore += computeCount(houseFPWideAspects);
		houseFPOccScore += computeCount(houseFPOccupants);
		houseFPRlrScore += computeCount(houseFPRulers);

		rlrFPAspScore += computeCount(rlrFPWideAspects);
		rlrFPOccScore += computeCount(rlrFPOccupants);
		rlrFPRlrScore += computeCount(rlrFPRulers);

		houseFPxAspScore += computeCount(houseFPxWideAspects);
		houseFPxOccScore += computeCount(houseFPxOccupants);
		houseFPxRlrScore += computeCount(houseFPxRulers);

		rlrFPxAspScore += computeCount(rlrFPxWideAspects);
		rlrFPxOccScore += computeCount(rlrFPxOccupants);
		rlrFPxRlrScore += computeCount(rlrFPxRulers);
	}

	private int computeCount(List<EventInterval> evts) {
		// Any non-empty list scores at least 1, even when no merged group qualifies below; an
		// empty list scores 0.
		int count = evts.size() > 0 ? 1 : 0;
		TimeUtil tu = new TimeUtil();
		HashSet<String> keys = new HashSet<String>();
		ArrayListMultimap<String, Interval> forMerge = ArrayListMultimap.create();
		for (EventInterval evt : evts) {
			// Events are grouped by unordered planet pair: once A-B has been seen, a later B-A
			// event is stored under A-B.
			String key1 = new String(evt.pd1.getName() + "-" + evt.pd2.getName());
			String key2 = new String(evt.pd2.getName() + "-" + evt.pd1.getName());
			if (keys.contains(key2)) {
				forMerge.put(key2, evt.interval);
			} else {
				forMerge.put(key1, evt.interval);
				keys.add(key1);
			}
		}
		// Result maps each merged interval to pair names. ArrayListMultimap.keys() repeats a key
		// once per value, so a group of n names is checked n times, with the same outcome each
		// time.
		ArrayListMultimap<Interval, String> output = tu.performMerge(forMerge);
		for (Interval key : output.keys()) {
			List<String> vals = output.get(key);
			if (vals.size() > 1) {
				// Joda's overlap returns null when the intervals do not overlap, hence the null
				// check before measuring.
				if (activationInterval.overlap(key) != null) {
					// A group qualifies when its overlap is at least 10% of the activation
					// interval: for a 100-day interval, 10 days counts and 9 does not. count
					// becomes the largest qualifying group size; qualifying groups of 3 and 2 give
					// 3.
					if (activationInterval.overlap(key).toDurationMillis() >= activationInterval.toDurationMillis()
							* .1)
						if (vals.size() > count)
							count = vals.size();
				}
			}
		}
		return count;
	}

}
