/*
 * Holds one activation (a house, its ruler and up to two activating planets) with the feature
 * planets it relates to, and scores how strongly progressed events back it. Callers fill the
 * event-interval lists and set activationInterval, then call computeProgEventCounts, which reduces
 * each list to a count and adds it to the matching score field. countValid tests those scores
 * against a threshold, and the two long-string methods render the activation, scores and planet
 * sets as text.
 */
package telbetor.analyse;

import telbetor.Computations;
import telbetor.PlanetDegree;

import com.google.common.collect.ArrayListMultimap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.Interval;

public class ActivationFeatureRelation implements Comparable<ActivationFeatureRelation>{

	/**
	 * Activating planets, where -1 means not set; a -1 second planet makes countValid pass its
	 * checks and the text output leave it out.
	 */
	public int activationPlanet1 = -1;
	public int activationPlanet2 = -1;
	public int activationHouse = -1;
	public int ruler = -1;

	/**
	 * Scores come in aspect, occupant and ruler triples for the house, planet 1 and planet 2, each
	 * in an FP and an FPx form; computeProgEventCounts adds the count of the list with the
	 * matching name to each.
	 */
	public int houseFPAspScore = 0;
	public int houseFPOccScore = 0;
	public int houseFPRlrScore = 0;

	public int houseFPxAspScore = 0;
	public int houseFPxOccScore = 0;
	public int houseFPxRlrScore = 0;

	public int p1FPAspScore = 0;
	public int p1FPOccScore = 0;
	public int p1FPRlrScore = 0;

	public int p2FPAspScore = 0;
	public int p2FPOccScore = 0;
	public int p2FPRlrScore = 0;

	public int p1FPxAspScore = 0;
	public int p1FPxOccScore = 0;
	public int p1FPxRlrScore = 0;

	public int p2FPxAspScore = 0;
	public int p2FPxOccScore = 0;
	public int p2FPxRlrScore = 0;

	public boolean bothActivations = true;
	
	public List<EventInterval> houseFPWideAspects = new ArrayList<EventInterval>();
	public List<EventInterval> houseFPOccupants = new ArrayList<EventInterval>();
	public List<EventInterval> houseFPRulers = new ArrayList<EventInterval>();

	public List<EventInterval> p1FPWideAspects = new ArrayList<EventInterval>();
	public List<EventInterval> p1FPOccupants = new ArrayList<EventInterval>();
	public List<EventInterval> p1FPRulers = new ArrayList<EventInterval>();
	
	public List<EventInterval> p2FPWideAspects = new ArrayList<EventInterval>();
	public List<EventInterval> p2FPOccupants = new ArrayList<EventInterval>();
	public List<EventInterval> p2FPRulers = new ArrayList<EventInterval>();

	public List<EventInterval> houseFPxWideAspects = new ArrayList<EventInterval>();
	public List<EventInterval> houseFPxOccupants = new ArrayList<EventInterval>();
	public List<EventInterval> houseFPxRulers = new ArrayList<EventInterval>();

	public List<EventInterval> p1FPxWideAspects = new ArrayList<EventInterval>();
	public List<EventInterval> p1FPxOccupants = new ArrayList<EventInterval>();
	public List<EventInterval> p1FPxRulers = new ArrayList<EventInterval>();
	
	public List<EventInterval> p2FPxWideAspects = new ArrayList<EventInterval>();
	public List<EventInterval> p2FPxOccupants = new ArrayList<EventInterval>();
	public List<EventInterval> p2FPxRulers = new ArrayList<EventInterval>();

	public boolean natalActivation = true;
	/**
	 * Window that a merged event interval must overlap by at least a tenth of its length to raise
	 * a count; it must be set before computeProgEventCounts runs.
	 */
	public Interval activationInterval;

	Set<Integer> symbolicHouses = new HashSet<Integer>();

	/**
	 * fp0 is printed on its own; fp1 to fp4 are copied into featurePlanets by fillFPs, with -1
	 * marking an empty slot.
	 */
	public int fp0 = -1;
	public int fp1 = -1;
	public int fp2 = -1;
	public int fp3 = -1;
	public int fp4 = -1;
	
	public Set<Integer> featurePlanets = new HashSet<Integer>();
	// signs of activations
	public Set<Integer> activationSigns = new HashSet<Integer>();

	/**
	 * Copies only when featurePlanets is still empty and fp1 is set, so a second call changes
	 * nothing; if fp1 is -1, fp2 to fp4 are skipped as well, and fp0 is never added.
	 */
	public void fillFPs(){
		if(featurePlanets.isEmpty() && fp1 != -1){
			featurePlanets.add(fp1);
			
			if(fp2 != -1){
				featurePlanets.add(fp2);	
			}
			if(fp3 != -1){
				featurePlanets.add(fp3);
			}
			if(fp4 != -1){
				featurePlanets.add(fp4);
			}
		}
	}
	
	/**
	 * Layout: house-ruler, the activating planets, three bracketed score groups (house FP; house
	 * FPx), (p1 FP; p2 FP), (p1 FPx; p2 FPx), then fp0 with feature planets and symbolic houses,
	 * then activation sign names. Set contents follow hash-set iteration order.
	 */
	public String toLongString(){
		String str = PlanetDegree.getPlanetNameString(activationHouse)+"-";
		str += PlanetDegree.getPlanetNameString(ruler)+" ";
		if (activationPlanet1 != -1){
			str += PlanetDegree.getPlanetNameString(activationPlanet1);
		}
		
		if (activationPlanet2 != -1){
			str += " - "+PlanetDegree.getPlanetNameString(activationPlanet2);
		}
		str += " [ "+"["+houseFPAspScore+" "+houseFPOccScore+" "+houseFPRlrScore+"; "+houseFPxAspScore+" "+houseFPxOccScore+" "+houseFPxRlrScore+"]; "; 
		str += 		 "["+p1FPAspScore+" "+p1FPOccScore+" "+p1FPRlrScore+"; "+p2FPAspScore+" "+p2FPOccScore+" "+p2FPRlrScore+"]; "; 
		str += 		 "["+p1FPxAspScore+" "+p1FPxOccScore+" "+p1FPxRlrScore+"; "+p2FPxAspScore+" "+p2FPxOccScore+" "+p2FPxRlrScore+"] ]";
		
		str += " [ "+PlanetDegree.getPlanetNameString(fp0) + " - ";
		for (int h : featurePlanets){
			str += PlanetDegree.getPlanetNameString(h)+" ";			
		}
		str += "; ";

		for (int h : symbolicHouses){
			str += PlanetDegree.getPlanetNameString(h)+" ";			
		}
		
		str += "] ";
		str += "[";
		for (int s : activationSigns){
			str += Computations.getSignName(s)+" ";		
		}
		str += "]";
		return str;
	}
	
	/**
	 * Same layout as toLongString without the score groups.
	 */
	public String toLongStringNoScore(){
		String str = PlanetDegree.getPlanetNameString(activationHouse)+"-";
		str += PlanetDegree.getPlanetNameString(ruler)+" ";
		if (activationPlanet1 != -1){
			str += PlanetDegree.getPlanetNameString(activationPlanet1);
		}
		
		if (activationPlanet2 != -1){
			str += " - "+PlanetDegree.getPlanetNameString(activationPlanet2);
		}
		str += " [ "+ PlanetDegree.getPlanetNameString(fp0) + " - ";
		for (int h : featurePlanets){
			str += PlanetDegree.getPlanetNameString(h)+" ";			
		}
		str += "; ";

		for (int h : symbolicHouses){
			str += PlanetDegree.getPlanetNameString(h)+" ";			
		}
		
		str += "] ";
		str += "[";
		for (int s : activationSigns){
			str += Computations.getSignName(s)+" ";		
		}
		str += "]";
		return str;
	}
	@Override
	public int compareTo(ActivationFeatureRelation o) {
		return this.activationHouse-o.activationHouse;
	}

	/**
	 * Sums each FP score with its FPx counterpart and requires the aspect and occupant sums for
	 * the house, planet 1 and planet 2 all to reach threshold. For threshold 2, houseFPAspScore 1
	 * plus houseFPxAspScore 1 passes, while 1 plus 0 fails the whole check.
	 */
	public boolean countValid(int threshold){
		int houseAspThreshold = threshold;
		int houseOccThreshold = threshold;
		int houseRlrThreshold = 0;
		
		int p1AspThreshold = threshold;
		int p1OccThreshold = threshold;
		int p1RlrThreshold = 0;
		
		int p2AspThreshold = threshold;
		int p2OccThreshold = threshold;
		int p2RlrThreshold = 0;
		
		boolean includeRlr = false;
		boolean houseAspPassed = ((this.houseFPAspScore + this.houseFPxAspScore) >= houseAspThreshold);
		boolean houseOccPassed = ((this.houseFPOccScore + this.houseFPxOccScore) >= houseOccThreshold);
		boolean houseRlrPassed = ((this.houseFPRlrScore + this.houseFPxRlrScore) >= houseRlrThreshold);

		boolean p1AspPassed = ((this.p1FPAspScore + this.p1FPxAspScore) >= p1AspThreshold);
		boolean p1OccPassed = ((this.p1FPOccScore + this.p1FPxOccScore) >= p1OccThreshold);
		boolean p1RlrPassed = ((this.p1FPRlrScore + this.p1FPxRlrScore) >= p1RlrThreshold);

		boolean p2AspPassed = ((this.p2FPAspScore + this.p2FPxAspScore) >= p2AspThreshold);
		boolean p2OccPassed = ((this.p2FPOccScore + this.p2FPxOccScore) >= p2OccThreshold);
		boolean p2RlrPassed = ((this.p2FPRlrScore + this.p2FPxRlrScore) >= p2RlrThreshold);
		
		// When enabled, ruler scores are added into the occupant sums and compared against the
		// same threshold.
		if (includeRlr){
			houseOccPassed = ((this.houseFPOccScore + this.houseFPxOccScore + this.houseFPRlrScore + this.houseFPxRlrScore) >= houseOccThreshold);
			p1OccPassed = ((this.p1FPOccScore + this.p1FPxOccScore + this.p1FPRlrScore + this.p1FPxRlrScore) >= p1OccThreshold);
			p2OccPassed = ((this.p2FPOccScore + this.p2FPxOccScore + this.p2FPRlrScore + this.p2FPxRlrScore) >= p2OccThreshold);
		}

		
		// Without a second activating planet its scores stay zero, so its checks are forced to
		// pass instead of failing any positive threshold.
		if(activationPlanet2 == -1){
			p2AspPassed = true;
			p2OccPassed = true;
			p2RlrPassed = true;
		}
		
		if(houseAspPassed && houseOccPassed &&
				 (p1AspPassed && p1OccPassed && p2AspPassed && p2OccPassed)){
			return true;
		} else{
			return false;
		}
	}
	
	
	/**
	 * Each call adds to the current scores, so calling it twice counts every list twice.
	 */
	public void computeProgEventCounts(){
		this.houseFPAspScore += computeCount(houseFPWideAspects);
		this.houseFPOccScore += computeCount(houseFPOccupants);
		this.houseFPRlrScore += computeCount(houseFPRulers);

		this.p1FPAspScore += computeCount(p1FPWideAspects);
		this.p1FPOccScore += computeCount(p1FPOccupants);
		this.p1FPRlrScore += computeCount(p1FPRulers);

		this.p2FPAspScore += computeCount(p2FPWideAspects);
		this.p2FPOccScore += computeCount(p2FPOccupants);
		this.p2FPRlrScore += computeCount(p2FPRulers);

		this.houseFPxAspScore += computeCount(houseFPxWideAspects);
		this.houseFPxOccScore += computeCount(houseFPxOccupants);
		this.houseFPxRlrScore += computeCount(houseFPxRulers);

		this.p1FPxAspScore += computeCount(p1FPxWideAspects);
		this.p1FPxOccScore += computeCount(p1FPxOccupants);
		this.p1FPxRlrScore += computeCount(p1FPxRulers);

		this.p2FPxAspScore += computeCount(p2FPxWideAspects);
		this.p2FPxOccScore += computeCount(p2FPxOccupants);
		this.p2FPxRlrScore += computeCount(p2FPxRulers);

	}
	
	/**
	 * Starts at 1 for a non-empty list and 0 for an empty one. Events are keyed by planet pair in
	 * either order and passed to TimeUtil.performMerge, whose result maps intervals to the pair
	 * keys grouped under them. An interval holding more than one pair that overlaps the activation
	 * window by at least 10% of the window raises the count to its pair count. Example: a 100-day
	 * window and 3 pairs overlapping it for 15 days gives 3; with 5 days of overlap the result
	 * stays 1.
	 */
	private int computeCount(List<EventInterval> evts){
		int count = evts.size()> 0?1:0;
		TimeUtil tu = new TimeUtil();
		HashSet<String> keys = new HashSet<String>();
		ArrayListMultimap<String, Interval> forMerge = ArrayListMultimap.create();

		for (EventInterval evt : evts){
			String key1 = evt.pd1.getName()+"-"+evt.pd2.getName();
			String key2 = evt.pd2.getName()+"-"+evt.pd1.getName();
			// Reuse the reversed key when that pair was already seen in the other order, so both
			// directions fall under one entry.
			if (keys.contains(key2)){
				forMerge.put(key2, evt.interval);
			} else {
				forMerge.put(key1, evt.interval);
				keys.add(key1);
			}
		}
		
		ArrayListMultimap<Interval, String> output = tu.performMerge(forMerge);
		for (Interval key : output.keys()){
			List<String> vals = output.get(key);
			if (vals.size() > 1){
				// Joda returns null for intervals that do not overlap, which skips the key.
				if(activationInterval.overlap(key)!= null && 
						activationInterval.overlap(key).toDurationMillis() >= activationInterval.toDurationMillis()*0.1){
					if (vals.size() > count){
						count = vals.size();
					}
				}
			}
		}
		return count;
	}
	
}
