/*
 * Holds one ruler and feature-planet relation (afr) with its time window, and searches the event
 * data in pdpUtil2 and pfd for intervals where those planets activate, join and aspect one
 * another. The public compute methods gather EventIntervals, and some drop duplicates by their
 * string form. They sort the results with TimeUtil.eventIntervalComparator and store them in a
 * field list or a Swing list model. findActivationPoint drives a nested search that narrows each
 * activation by house joins, then ruler joins, then ruler or feature-planet aspects, then later
 * house aspects, printing each matching chain. The writer and two unlock flags are instance state
 * shared along that chain, and activationInterval must already be set, for example by
 * calculateInterval.
 */
package telbetor.analyse;

import telbetor.PlanetDegree;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;

import org.joda.time.Interval;

public class Shebang2 {
	/**
	 * Length of the default window built by calculateInterval; 80 years is about 29220 days, above
	 * the 29000-day cutoff in toString, so a default window prints no dates.
	 */
	public static final int MAX_YEARS = 80;
	/**
	 * computeJoins compares its argument to this field by reference (==), not by value, to choose
	 * between replacing and merging the list model.
	 */
	public Interval activationInterval;
	Calendar birthDate;
	public ProfileData pfd;
	public PDPUtil2 pdpUtil2;
	/**
	 * Planet codes for the search: ruler and fp0 are used unchecked, while fp1 to fp4 use -1 for
	 * an absent planet.
	 */
	public RulerFeatureRelation afr;
	
	/**
	 * Filled by computeEnhancedActivations and walked by findActivationPoint.
	 */
	public List<EventInterval> enhancedActivations = new ArrayList<EventInterval>();
	public List<EventInterval> ownHouseActivations = new ArrayList<EventInterval>();
	public List<EventInterval> houseRlrJoins = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP0Joins = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP1Joins = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP2Joins = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP3Joins = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP4Joins = new ArrayList<EventInterval>();
	public List<EventInterval> rlrFP0Joins = new ArrayList<EventInterval>();
	public List<EventInterval> rlrFP1Joins = new ArrayList<EventInterval>();
	public List<EventInterval> rlrFP2Joins = new ArrayList<EventInterval>();
	public List<EventInterval> rlrFP3Joins = new ArrayList<EventInterval>();
	public List<EventInterval> rlrFP4Joins = new ArrayList<EventInterval>();
	public List<EventInterval> houseRlrAsps = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP0Asps = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP1Asps = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP2Asps = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP3Asps = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP4Asps = new ArrayList<EventInterval>();
	public List<EventInterval> rlrFP0Aspects = new ArrayList<EventInterval>();
	public List<EventInterval> rlrFP1Aspects = new ArrayList<EventInterval>();
	public List<EventInterval> rlrFP2Aspects = new ArrayList<EventInterval>();
	public List<EventInterval> rlrFP3Aspects = new ArrayList<EventInterval>();
	public List<EventInterval> rlrFP4Aspects = new ArrayList<EventInterval>();
	
	/**
	 * Result is every activation between two distinct planets of the relation plus each planet's
	 * own activations, each string form kept once and sorted by time.
	 */
	public void computeEnhancedActivations(Interval activationIntrvl, Interval exclusionInterval) {
		enhancedActivations.clear();
		Set<String> adds = new HashSet<String>(); 
		List<EventInterval> listMutual = new ArrayList<EventInterval>();
		List<Integer> plnts = new ArrayList<Integer>();
		plnts.add(afr.ruler);
		plnts.add(afr.fp0);
		if(afr.fp1 != -1) plnts.add(afr.fp1);
		if(afr.fp2 != -1) plnts.add(afr.fp2);
		if(afr.fp3 != -1) plnts.add(afr.fp3);
		if(afr.fp4 != -1) plnts.add(afr.fp4);
		// Visits each unordered pair once: with ruler, fp0 and fp1 present the calls are
		// (ruler,fp0), (ruler,fp1), (fp0,fp1); with all six planets there are 15.
		for(int i = 0; i< plnts.size()-1; i++) {
			for(int j=i+1; j<plnts.size(); j++) {
				listMutual.addAll(pdpUtil2.getMatchingActivations(plnts.get(i), plnts.get(j), activationIntrvl, exclusionInterval));
			}
		}
		// Duplicates are judged by toString, so two distinct objects with equal text count once
		// and the first one found is kept.
		for(EventInterval ei : listMutual) {
			if(!adds.contains(ei.toString())) {
				adds.add(ei.toString());
				enhancedActivations.add(ei);
			}
		}
		// Own activations use activationIntrvl for both ranges, so exclusionInterval does not
		// narrow them; the shared set skips any already added from the pairs.
		computeOwnHouseActivations(activationIntrvl);
		for(EventInterval ei : ownHouseActivations) {
			if(!adds.contains(ei.toString())) {
				adds.add(ei.toString());
				enhancedActivations.add(ei);
			}
		}
		Collections.sort(enhancedActivations, TimeUtil.eventIntervalComparator);
	}
	
	/**
	 * Asks pdpUtil2 for activations of each planet paired with itself, passing the interval as
	 * both ranges, then keeps one entry per string form.
	 */
	public void computeOwnHouseActivations(Interval interval) {
		ownHouseActivations.clear();
		Set<String> adds = new HashSet<String>(); 
		List<EventInterval> listOwn = new ArrayList<EventInterval>();
		List<Integer> plnts = new ArrayList<Integer>();
		plnts.add(afr.ruler);
		plnts.add(afr.fp0);
		if(afr.fp1 != -1) plnts.add(afr.fp1);
		if(afr.fp2 != -1) plnts.add(afr.fp2);
		if(afr.fp3 != -1) plnts.add(afr.fp3);
		if(afr.fp4 != -1) plnts.add(afr.fp4);
		for(int plnt: plnts) {
			listOwn.addAll(pdpUtil2.getMatchingActivations(plnt, plnt, interval, interval));
		}
		for(EventInterval ei : listOwn) {
			if(!adds.contains(ei.toString())) {
				adds.add(ei.toString());
				ownHouseActivations.add(ei);
			}
		}
		Collections.sort(ownHouseActivations, TimeUtil.eventIntervalComparator);
	}

	/**
	 * Leaves an existing window untouched; a new Calendar is used so adding 80 years does not
	 * shift birthDate itself.
	 */
	public void calculateInterval() {
		if(activationInterval == null) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(birthDate.getTimeInMillis());
			c.add(Calendar.YEAR, MAX_YEARS);
			activationInterval = new Interval(birthDate.getTimeInMillis(), c.getTimeInMillis());
		}
	}
	
	/**
	 * Refreshes dfm with joins between two planets; when dfm is null the lookup runs but its
	 * result is discarded.
	 */
	public void computeJoins(Interval interval, DefaultListModel dfm, Interval exclusionInterval, int planet1, int planet2) {
		Collection<EventInterval> list = pdpUtil2.getMatchingJoins(planet1, planet2, interval, exclusionInterval);
		if(dfm != null) {
			// The full window replaces the model: it is emptied here, so the copy loop below finds
			// nothing and every fresh join is added.
			if(interval == activationInterval) dfm.removeAllElements();
			List<EventInterval> allList = new ArrayList<EventInterval>();
			for(int i = 0; i< dfm.getSize(); i++) {
				EventInterval ei = (EventInterval) dfm.get(i);
				// For a partial window, untruncated entries already in the model are kept and old
				// truncated ones dropped.
				if( ! ei.intervalTruncated ) allList.add(ei);
			}
			for(EventInterval ei: list) {
				if(interval == activationInterval) {
					allList.add(ei);
				} else if(ei.intervalTruncated) {
					allList.add(ei);
				}
			}
			Collections.sort(allList, TimeUtil.eventIntervalComparator);
			dfm.removeAllElements();
			for(EventInterval ei: allList) dfm.addElement(ei);
		}
	}
	
	/**
	 * dfm must not be null here; the model is replaced by direct and indirect aspects sorted
	 * together.
	 */
	public void computeAsps(Interval interval, DefaultListModel dfm, int planet1, int planet2) {
		Collection<EventInterval> list = pdpUtil2.getMatchingAspects(planet1, planet2, interval);
		// Adds onto the collection returned by getMatchingAspects, which must therefore accept
		// addAll; entries found by both lookups are not merged.
		list.addAll(pdpUtil2.getIndirectMatchingAspects(planet1, planet2, interval));
		ArrayList<EventInterval> allList = new ArrayList<EventInterval>();
		allList.addAll(list);
		Collections.sort(allList, TimeUtil.eventIntervalComparator);
		dfm.removeAllElements();
		for(EventInterval ei: allList) dfm.addElement(ei);
	}
	
	private static SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
	@Override
	public String toString() {
		String str=  afr.toLongString();
		// Dates are shown only for windows under 29000 days, so a 10-year window gets dates while
		// the 80-year default does not.
		if(activationInterval!=null && activationInterval.toDuration().toStandardDays().getDays() < 29000) {
			str = str + " ( " + format.format(activationInterval.getStartMillis()) + " " + format.format(activationInterval.getEndMillis()) + " )"; 
		}
		return str;
	}
	
	/**
	 * Maps both sides of a "X - Y" label, e.g. "Rlr - FP0" to the ruler and fp0 names; text
	 * without " - " throws ArrayIndexOutOfBoundsException.
	 */
	public String getTitle(String string) {
		String[] splits = string.split(" - ");
		return getPlanetName(splits[0].trim()) + " - " + getPlanetName(splits[1].trim());
	}
	
	/**
	 * Codes not listed fall through and come back unchanged, so ordinary text is left as is.
	 */
	public String getPlanetName(String string) {
		switch (string) {
		case "Rlr":
			return PlanetDegree.getPlanetNameString(afr.ruler);
		case "H":
			return PlanetDegree.getPlanetNameString(afr.activationHouse);
		case "FP0":
			return PlanetDegree.getPlanetNameString(afr.fp0);
		case "FP1":
			return PlanetDegree.getPlanetNameString(afr.fp1);
		case "FP2":
			return PlanetDegree.getPlanetNameString(afr.fp2);
		case "FP3":
			return PlanetDegree.getPlanetNameString(afr.fp3);
		case "FP4":
			return PlanetDegree.getPlanetNameString(afr.fp4);
		default:
			return string;
		}
	}
	

	
	/**
	 * Orders by window start; both instances need a non-null activationInterval.
	 */
	public static Comparator<Shebang2> intervalComparator = new Comparator<Shebang2>(){
		public int compare(Shebang2 o1, Shebang2 o2) {
			return o1.activationInterval.getStart().compareTo(o2.activationInterval.getStart());
		}
	};
	
	/**
	 * True when the code is the ruler or any feature planet; activationHouse is not checked, and
	 * -1 is rejected first so it never matches an absent fp slot.
	 */
	public boolean matchesPlanet(int planet) {
		if(planet == -1) return false;
		if(     afr.ruler != planet
			&& 	afr.fp0   != planet
			&&  afr.fp1   != planet
			&&	afr.fp2   != planet
			&&	afr.fp3	  != planet
			&& 	afr.fp4   != planet) return false;
		return true;
	}
	public boolean matchesActivationPlanets(int planet1, int planet2) {
		// Both -1 means no filter. Otherwise each planet given must be the ruler or a feature
		// planet; a single-planet activation leaves planet2 at -1.
		if(planet1 == -1 && planet2 == -1) return true;
		// planet1 of -1 with a real planet2 fails, since matchesPlanet(-1) is false.
		if(matchesPlanet(planet1) && (planet2 == -1 || matchesPlanet(planet2))) return true;
		return false;
	}
	/**
	 * Requires ef.ruler to equal fp0 and every present fp1 to fp4 to be among its dispositees;
	 * e.g. fp0=3, fp1=5, the rest -1 needs ruler 3 and 5 in dispositees.
	 */
	public boolean matchesFeature(ExtendedFeature ef) {
		if(ef == null) return true;
		if(ef.ruler != afr.fp0) return false;
		Set<Integer> set = new HashSet<Integer>();
		if(afr.fp1 != -1) set.add(afr.fp1);
		if(afr.fp2 != -1) set.add(afr.fp2);
		if(afr.fp3 != -1) set.add(afr.fp3);
		if(afr.fp4 != -1) set.add(afr.fp4);
		for(int i: set) {
			if( ! ef.dispositees.contains(i) ) return false;
		}
		return true;
	}
	
	/**
	 * Set by findActivationPoint and used by findPostHouseAsps to print results.
	 */
	private PrintWriter writer;
	
	/**
	 * Uses activationInterval as both search and exclusion range and starts the house-join step
	 * once per activation, with no own-house activation.
	 */
	public void findActivationPoint(PrintWriter writer) {
		this.writer = writer;
		computeEnhancedActivations(activationInterval, activationInterval);
		for(EventInterval ei : enhancedActivations) {
			computeHouseJoins(ei, null);
		}
	}
	
	/**
	 * Finds joins between the activation house and fp0 to fp4 inside the activation's interval;
	 * ownHouseActivation is only passed down.
	 */
	private void computeHouseJoins(EventInterval mutualActivation, EventInterval ownHouseActivation) {
		List<EventInterval> joins = new ArrayList<EventInterval>();
		joins.addAll(pdpUtil2.getMatchingJoins(afr.activationHouse, afr.fp0, mutualActivation.interval, mutualActivation.interval));
		joins.addAll(pdpUtil2.getMatchingJoins(afr.activationHouse, afr.fp1, mutualActivation.interval, mutualActivation.interval));
		joins.addAll(pdpUtil2.getMatchingJoins(afr.activationHouse, afr.fp2, mutualActivation.interval, mutualActivation.interval));
		joins.addAll(pdpUtil2.getMatchingJoins(afr.activationHouse, afr.fp3, mutualActivation.interval, mutualActivation.interval));
		joins.addAll(pdpUtil2.getMatchingJoins(afr.activationHouse, afr.fp4, mutualActivation.interval, mutualActivation.interval));
		for(EventInterval ei: joins) {
			computeRulerJoins(mutualActivation, ownHouseActivation, ei);
		}
	}
	
	/**
	 * Reset before each ruler-join chain; rlrUnlocked is set by a joining ruler aspect and
	 * houseUnlocked by a joining house aspect.
	 */
	private boolean rlrUnlocked = false;
	private boolean houseUnlocked = false;
	
	private void computeRulerJoins(EventInterval mutualActivation, EventInterval ownHouseActivation, EventInterval houseJoin) {
		List<EventInterval> joins = new ArrayList<EventInterval>();
		// Joda returns null when the two intervals do not overlap.
		Interval mutualActivationHouseJoinOverlap = mutualActivation.interval.overlap(houseJoin.interval);
		joins.addAll(pdpUtil2.getMatchingJoins(afr.ruler, afr.fp0, mutualActivationHouseJoinOverlap, mutualActivationHouseJoinOverlap));
		joins.addAll(pdpUtil2.getMatchingJoins(afr.ruler, afr.fp1, mutualActivationHouseJoinOverlap, mutualActivationHouseJoinOverlap));
		joins.addAll(pdpUtil2.getMatchingJoins(afr.ruler, afr.fp2, mutualActivationHouseJoinOverlap, mutualActivationHouseJoinOverlap));
		joins.addAll(pdpUtil2.getMatchingJoins(afr.ruler, afr.fp3, mutualActivationHouseJoinOverlap, mutualActivationHouseJoinOverlap));
		joins.addAll(pdpUtil2.getMatchingJoins(afr.ruler, afr.fp4, mutualActivationHouseJoinOverlap, mutualActivationHouseJoinOverlap));
		for(EventInterval rlrJoin: joins) {
			Interval rulerHouseMutualActivationJoinOverlap = rlrJoin.interval.overlap(mutualActivationHouseJoinOverlap);
			// A chain continues only with a non-empty three-way overlap, so intervals that merely
			// touch end to end are skipped.
			if(rulerHouseMutualActivationJoinOverlap != null && rulerHouseMutualActivationJoinOverlap.toDurationMillis()>0) {
				rlrUnlocked = false;
				houseUnlocked = false;
				findRulerAspects(mutualActivation, ownHouseActivation, houseJoin, rlrJoin, rulerHouseMutualActivationJoinOverlap);
			}
		}
	}
	
	/**
	 * Prints chains where the house aspects a planet of the ruler aspect after that aspect ends
	 * and before the common overlap ends.
	 */
	private void findPostHouseAsps(EventInterval mutualActivation, EventInterval ownHouseActivation, EventInterval houseJoin, EventInterval rlrJoin, Interval rulerHouseMutualActivationJoinOverlap, EventInterval rlrAsp) {
		Set<String> output = new HashSet<String>();
		List<EventInterval> asps = new ArrayList<EventInterval>();
		// See if H asps planets involved in rlr asp
		if(rlrAsp.interval.getEndMillis() >= rulerHouseMutualActivationJoinOverlap.getEndMillis())
			return;
		// E.g. a ruler aspect ending at t=10 with the overlap ending at t=20 gives the window [10,
		// 20); one ending at 20 or later returns above.
		Interval findInterval = new Interval(
				rlrAsp.interval.getEndMillis(),
				rulerHouseMutualActivationJoinOverlap.getEndMillis());
		asps.addAll(pdpUtil2.getMatchingAspects(afr.activationHouse, rlrAsp.pd1.getName(), findInterval));
		asps.addAll(pdpUtil2.getMatchingAspects(afr.activationHouse, rlrAsp.pd2.getName(), findInterval));
		for(EventInterval houseAsp: asps) {
			// Unlike findRulerAspects, pfd.join is called with false here.
			if(		pfd.join(houseAsp.pd1.getName(), houseAsp.pd2.getName(), false)
				||	pdpUtil2.join(houseAsp.pd1.getName(), houseAsp.pd2.getName(), houseAsp.interval)
			) {
				// The null slot sits where an own-house activation would appear in the line.
				output.add(new StringBuilder("\t\t").append(mutualActivation).append("; ").append((Object) null).append("; ").append(houseJoin).append("; ").append(rlrJoin).append(" ; ").append(houseAsp).append("; ").append(rlrAsp).toString());
				houseUnlocked = true;
			}
		}
		// houseUnlocked is reset only per ruler join, so an earlier ruler aspect's house match
		// lets a later one with no house aspects print this line.
		if(asps.isEmpty() && rlrUnlocked && houseUnlocked) {
			output.add(new StringBuilder("\t\t").append(mutualActivation).append("; ").append((Object) null).append("; ").append(houseJoin).append("; ").append(rlrJoin).append(" ; ").append((Object) null).append("; ").append(rlrAsp).toString());				
		}
		// The set removes identical lines within one call, but its print order is not defined.
		for(String s: output) {
			writer.println(s);
		}
	}
	
	/**
	 * Checks all 15 pairs among the ruler and fp0 to fp4 inside the three-way overlap: ruler with
	 * five, fp0 with four, down to fp3 with fp4.
	 */
	private void findRulerAspects(EventInterval mutualActivation, EventInterval ownHouseActivation, EventInterval houseJoin, EventInterval rlrJoin, Interval rulerHouseMutualActivationJoinOverlap) {
		List<EventInterval> asps = new ArrayList<EventInterval>();
		// See if ruler and fp planets aspect each other
		asps.addAll(pdpUtil2.getMatchingAspects(afr.ruler, afr.fp0, rulerHouseMutualActivationJoinOverlap));
		asps.addAll(pdpUtil2.getMatchingAspects(afr.ruler, afr.fp1, rulerHouseMutualActivationJoinOverlap));
		asps.addAll(pdpUtil2.getMatchingAspects(afr.ruler, afr.fp2, rulerHouseMutualActivationJoinOverlap));
		asps.addAll(pdpUtil2.getMatchingAspects(afr.ruler, afr.fp3, rulerHouseMutualActivationJoinOverlap));
		asps.addAll(pdpUtil2.getMatchingAspects(afr.ruler, afr.fp4, rulerHouseMutualActivationJoinOverlap));
		asps.addAll(pdpUtil2.getMatchingAspects(afr.fp0, afr.fp1, rulerHouseMutualActivationJoinOverlap));
		asps.addAll(pdpUtil2.getMatchingAspects(afr.fp0, afr.fp2, rulerHouseMutualActivationJoinOverlap));
		asps.addAll(pdpUtil2.getMatchingAspects(afr.fp0, afr.fp3, rulerHouseMutualActivationJoinOverlap));
		asps.addAll(pdpUtil2.getMatchingAspects(afr.fp0, afr.fp4, rulerHouseMutualActivationJoinOverlap));
		asps.addAll(pdpUtil2.getMatchingAspects(afr.fp1, afr.fp2, rulerHouseMutualActivationJoinOverlap));
		asps.addAll(pdpUtil2.getMatchingAspects(afr.fp1, afr.fp3, rulerHouseMutualActivationJoinOverlap));
		asps.addAll(pdpUtil2.getMatchingAspects(afr.fp1, afr.fp4, rulerHouseMutualActivationJoinOverlap));
		asps.addAll(pdpUtil2.getMatchingAspects(afr.fp2, afr.fp3, rulerHouseMutualActivationJoinOverlap));
		asps.addAll(pdpUtil2.getMatchingAspects(afr.fp2, afr.fp4, rulerHouseMutualActivationJoinOverlap));
		asps.addAll(pdpUtil2.getMatchingAspects(afr.fp3, afr.fp4, rulerHouseMutualActivationJoinOverlap));
		for(EventInterval rlrAsp: asps) {
			// Each aspect whose planets join, by pfd or by pdpUtil2 within the aspect interval,
			// unlocks the ruler and goes on to the house-aspect step.
			if( 	pfd.join(rlrAsp.pd1.getName(), rlrAsp.pd2.getName(), true)
				|| 	pdpUtil2.join(rlrAsp.pd1.getName(), rlrAsp.pd2.getName(), rlrAsp.interval)
			) {
				rlrUnlocked = true;
				findPostHouseAsps(mutualActivation, ownHouseActivation, houseJoin, rlrJoin, rulerHouseMutualActivationJoinOverlap, rlrAsp);
			}
		}
	}
}
