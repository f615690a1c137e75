/*
 * Collects, for one activation relation afr, the timed events linking its house, activation
 * planets and feature planets. It queries pdpUtil2 and keeps the results in named public lists.
 * computeJoins and computeAsps decide which planets to query by checking which of this object's
 * lists was passed in, then refresh a Swing list model from the results.
 * computeEnhancedActivations gathers activations over every planet and planet pair. afr and
 * pdpUtil2 must be set before these calls, and birthDate before calculateInterval. The match
 * methods filter instances by planet or feature, and intervalComparator orders them by activation
 * start.
 */
package telbetor.analyse;

import telbetor.PlanetDegree;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;

import org.joda.time.Interval;

public class Shebang {

	public ActivationFeatureRelation afr;

	/**
	 * Null until a caller or calculateInterval sets it. computeJoins compares its interval
	 * argument to this exact reference.
	 */
	public Interval activationInterval;
	/**
	 * Span in years that calculateInterval uses when no activation interval has been set.
	 */
	public static final int MAX_YEARS = 80;
	Calendar birthDate;

	public ProfileData pfd;

	public PDPUtil2 pdpUtil2;

	public List<EventInterval> enhancedActivations = new ArrayList<EventInterval>();

	public List<EventInterval> houseP1Joins = new ArrayList<EventInterval>();
	public List<EventInterval> houseP2Joins = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP0Joins = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP1Joins = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP2Joins = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP3Joins = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP4Joins = new ArrayList<EventInterval>();

	public List<EventInterval> p1FP0Joins = new ArrayList<EventInterval>();
	public List<EventInterval> p1FP1Joins = new ArrayList<EventInterval>();
	public List<EventInterval> p1FP2Joins = new ArrayList<EventInterval>();
	public List<EventInterval> p1FP3Joins = new ArrayList<EventInterval>();
	public List<EventInterval> p1FP4Joins = new ArrayList<EventInterval>();

	public List<EventInterval> p2FP0Joins = new ArrayList<EventInterval>();
	public List<EventInterval> p2FP1Joins = new ArrayList<EventInterval>();
	public List<EventInterval> p2FP2Joins = new ArrayList<EventInterval>();
	public List<EventInterval> p2FP3Joins = new ArrayList<EventInterval>();
	public List<EventInterval> p2FP4Joins = new ArrayList<EventInterval>();

	public List<EventInterval> houseP1Asps = new ArrayList<EventInterval>();
	public List<EventInterval> houseP2Asps = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP0Asps = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP1Asps = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP2Asps = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP3Asps = new ArrayList<EventInterval>();
	public List<EventInterval> houseFP4Asps = new ArrayList<EventInterval>();

	public List<EventInterval> p1P2Aspects = new ArrayList<EventInterval>();
	public List<EventInterval> p1FP0Aspects = new ArrayList<EventInterval>();
	public List<EventInterval> p1FP1Aspects = new ArrayList<EventInterval>();
	public List<EventInterval> p1FP2Aspects = new ArrayList<EventInterval>();
	public List<EventInterval> p1FP3Aspects = new ArrayList<EventInterval>();
	public List<EventInterval> p1FP4Aspects = new ArrayList<EventInterval>();

	public List<EventInterval> p2FP0Aspects = new ArrayList<EventInterval>();
	public List<EventInterval> p2FP1Aspects = new ArrayList<EventInterval>();
	public List<EventInterval> p2FP2Aspects = new ArrayList<EventInterval>();
	public List<EventInterval> p2FP3Aspects = new ArrayList<EventInterval>();
	public List<EventInterval> p2FP4Aspects = new ArrayList<EventInterval>();

	public void findActivationPoint() {

	}

	/**
	 * Clears earlier results first, so the list reflects only this call.
	 */
	public void computeEnhancedActivations(Interval activationIntrvl, Interval exclusionInterval) {
		enhancedActivations.clear();

		Set<String> adds = new HashSet<String>();
		List<EventInterval> list = new ArrayList<EventInterval>();
		List<Integer> plnts = new ArrayList<Integer>();
		// activationPlanet1 and fp0 are added without a -1 check, unlike the optional planets.
		plnts.add(afr.activationPlanet1);
		if (afr.activationPlanet2 != -1)
			plnts.add(afr.activationPlanet2);
		plnts.add(afr.fp0);
		if (afr.fp1 != -1)
			plnts.add(afr.fp1);
		if (afr.fp2 != -1)
			plnts.add(afr.fp2);
		if (afr.fp3 != -1)
			plnts.add(afr.fp3);
		if (afr.fp4 != -1)
			plnts.add(afr.fp4);

		// First pass queries each planet paired with itself.
		for (int plnt : plnts) {
			list.addAll(pdpUtil2.getMatchingActivations(plnt, plnt, activationIntrvl, exclusionInterval));
		}

		// Then queries each unordered pair once, in list order: four planets give six pairs.
		for (int i = 0; i < plnts.size() - 1; i++) {
			for (int j = i + 1; j < plnts.size(); j++) {
				list.addAll(pdpUtil2.getMatchingActivations(plnts.get(i), plnts.get(j), activationIntrvl,
						exclusionInterval));
			}
		}

		// Self and pair queries can return the same event. Duplicates are dropped by their
		// toString text, keeping the first occurrence.
		for (EventInterval ei : list) {
			if (!adds.contains(ei.toString())) {
				adds.add(ei.toString());
				enhancedActivations.add(ei);
			}
		}

		// Results are ordered with TimeUtil's comparator for event intervals.
		Collections.sort(enhancedActivations, TimeUtil.eventIntervalComparator);

	}

	public void calculateInterval() {
		// Only supplies a default; an interval that is already set is kept.
		if (activationInterval == null) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(birthDate.getTimeInMillis());
			c.add(Calendar.YEAR, MAX_YEARS);
			// Runs from the birth instant to the same calendar instant 80 years later.
			activationInterval = new Interval(birthDate.getTimeInMillis(), c.getTimeInMillis());
		}
	}

	public void computeJoins(List<EventInterval> list, Interval interval, DefaultListModel dfm,
			Interval exclusionInterval) {
		// The target is chosen by reference identity (==), and each list field matches at most one
		// branch. A list that is not one of this instance's fields is cleared and gets nothing
		// added.
		list.clear();

		if (list == houseP1Joins)
			houseP1Joins.addAll(pdpUtil2.getMatchingJoins(afr.activationHouse, afr.activationPlanet1, interval,
					exclusionInterval));
		if (list == houseP2Joins)
			houseP2Joins.addAll(pdpUtil2.getMatchingJoins(afr.activationHouse, afr.activationPlanet2, interval,
					exclusionInterval));
		if (list == houseFP0Joins)
			houseFP0Joins.addAll(
					pdpUtil2.getMatchingJoins(afr.activationHouse, afr.fp0, interval, exclusionInterval));
		if (list == houseFP1Joins)
			houseFP1Joins.addAll(
					pdpUtil2.getMatchingJoins(afr.activationHouse, afr.fp1, interval, exclusionInterval));
		if (list == houseFP2Joins)
			houseFP2Joins.addAll(
					pdpUtil2.getMatchingJoins(afr.activationHouse, afr.fp2, interval, exclusionInterval));
		if (list == houseFP3Joins)
			houseFP3Joins.addAll(
					pdpUtil2.getMatchingJoins(afr.activationHouse, afr.fp3, interval, exclusionInterval));
		if (list == houseFP4Joins)
			houseFP4Joins.addAll(
					pdpUtil2.getMatchingJoins(afr.activationHouse, afr.fp4, interval, exclusionInterval));

		if (list == p1FP0Joins)
			p1FP0Joins.addAll(
					pdpUtil2.getMatchingJoins(afr.activationPlanet1, afr.fp0, interval, exclusionInterval));
		if (list == p1FP1Joins)
			p1FP1Joins.addAll(
					pdpUtil2.getMatchingJoins(afr.activationPlanet1, afr.fp1, interval, exclusionInterval));
		if (list == p1FP2Joins)
			p1FP2Joins.addAll(
					pdpUtil2.getMatchingJoins(afr.activationPlanet1, afr.fp2, interval, exclusionInterval));
		if (list == p1FP3Joins)
			p1FP3Joins.addAll(
					pdpUtil2.getMatchingJoins(afr.activationPlanet1, afr.fp3, interval, exclusionInterval));
		if (list == p1FP4Joins)
			p1FP4Joins.addAll(
					pdpUtil2.getMatchingJoins(afr.activationPlanet1, afr.fp4, interval, exclusionInterval));

		if (list == p2FP0Joins)
			p2FP0Joins.addAll(
					pdpUtil2.getMatchingJoins(afr.activationPlanet2, afr.fp0, interval, exclusionInterval));
		if (list == p2FP1Joins)
			p2FP1Joins.addAll(
					pdpUtil2.getMatchingJoins(afr.activationPlanet2, afr.fp1, interval, exclusionInterval));
		if (list == p2FP2Joins)
			p2FP2Joins.addAll(
					pdpUtil2.getMatchingJoins(afr.activationPlanet2, afr.fp2, interval, exclusionInterval));
		if (list == p2FP3Joins)
			p2FP3Joins.addAll(
					pdpUtil2.getMatchingJoins(afr.activationPlanet2, afr.fp3, interval, exclusionInterval));
		if (list == p2FP4Joins)
			p2FP4Joins.addAll(
					pdpUtil2.getMatchingJoins(afr.activationPlanet2, afr.fp4, interval, exclusionInterval));

		// Identity check: when querying the full activationInterval, the model is emptied, so only
		// the new events appear.
		if (interval == activationInterval)
			dfm.removeAllElements();
		List<EventInterval> allList = new ArrayList<EventInterval>();

		// For other intervals, existing untruncated entries are kept and existing truncated ones
		// are dropped. Only the truncated events from list are added in their place.
		for (int i = 0; i < dfm.getSize(); i++) {
			EventInterval ei = (EventInterval) dfm.get(i);
			if (!ei.intervalTruncated)
				allList.add(ei);
		}
		for (EventInterval ei : list) {
			if (interval == activationInterval)
				allList.add(ei);
			else if (ei.intervalTruncated)
				allList.add(ei);
		}
		// The model is rebuilt in sorted order.
		Collections.sort(allList, TimeUtil.eventIntervalComparator);
		dfm.removeAllElements();
		for (EventInterval ei : allList)
			dfm.addElement(ei);
	}

	public void computeAsps(List<EventInterval> list, Interval interval, DefaultListModel dfm) {
		// Uses the same identity-based selection as computeJoins, without an exclusion interval.
		// The model is then replaced with exactly the list contents, in the order returned.
		list.clear();

		if (list == houseP1Asps)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationHouse, afr.activationPlanet1, interval));
		if (list == houseP2Asps)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationHouse, afr.activationPlanet2, interval));
		if (list == houseFP0Asps)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationHouse, afr.fp0, interval));
		if (list == houseFP1Asps)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationHouse, afr.fp1, interval));
		if (list == houseFP2Asps)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationHouse, afr.fp2, interval));
		if (list == houseFP3Asps)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationHouse, afr.fp3, interval));
		if (list == houseFP4Asps)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationHouse, afr.fp4, interval));

		if (list == p1P2Aspects)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationPlanet1, afr.activationPlanet2, interval));
		if (list == p1FP0Aspects)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationPlanet1, afr.fp0, interval));
		if (list == p1FP1Aspects)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationPlanet1, afr.fp1, interval));
		if (list == p1FP2Aspects)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationPlanet1, afr.fp2, interval));
		if (list == p1FP3Aspects)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationPlanet1, afr.fp3, interval));
		if (list == p1FP4Aspects)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationPlanet1, afr.fp4, interval));

		if (list == p2FP0Aspects)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationPlanet2, afr.fp0, interval));
		if (list == p2FP1Aspects)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationPlanet2, afr.fp1, interval));
		if (list == p2FP2Aspects)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationPlanet2, afr.fp2, interval));
		if (list == p2FP3Aspects)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationPlanet2, afr.fp3, interval));
		if (list == p2FP4Aspects)
			list.addAll(pdpUtil2.getMatchingAspects(afr.activationPlanet2, afr.fp4, interval));

		dfm.removeAllElements();
		for (EventInterval ei : list)
			dfm.addElement(ei);

	}

	/**
	 * Renders dates as day.month.year.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");

	@Override
	public String toString() {
		String str = afr.toLongString();
		// An 80-year default span is about 29,220 days, which fails this test, so dates are
		// appended only for narrower activation intervals.
		if (activationInterval != null && activationInterval.toDuration().toStandardDays().getDays() < 29000) {
			str += " ( " + format.format(activationInterval.getStartMillis()) + " "
					+ format.format(activationInterval.getEndMillis()) + " )";
		}
		return str;
	}

	public String getTitle(String string) {
		// Expects two tokens separated by " - ", such as "P1 - FP2". Without that separator there
		// is no splits[1], and the call throws ArrayIndexOutOfBoundsException. Any parts after the
		// second are ignored.
		String[] splits = string.split(" - ");
		return getPlanetName(splits[0].trim()) + " - " + getPlanetName(splits[1].trim());
	}

	private String getPlanetName(String string) {
		// Tokens other than the listed abbreviations are returned unchanged.
		switch (string) {
		case "H":
			return PlanetDegree.getPlanetNameString(afr.activationHouse);
		case "P1":
			return PlanetDegree.getPlanetNameString(afr.activationPlanet1);
		case "P2":
			return PlanetDegree.getPlanetNameString(afr.activationPlanet2);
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

	public static Comparator<Shebang> intervalComparator = new Comparator<Shebang>() {

		@Override
		public int compare(Shebang o1, Shebang o2) {
			// Ascending by start instant; both instances need a non-null activationInterval.
			return o1.activationInterval.getStart().compareTo(o2.activationInterval.getStart());
		}

	};

	public boolean matchesPlanet(int planet) {
		// -1 marks an unset slot in afr, so it must never count as a match.
		if (planet == -1)
			return false;
		if (afr.activationPlanet1 == planet)
			return true;
		if (afr.activationPlanet2 == planet)
			return true;
		if (afr.fp0 == planet)
			return true;
		if (afr.fp1 == planet)
			return true;
		if (afr.fp2 == planet)
			return true;
		if (afr.fp3 == planet)
			return true;
		if (afr.fp4 == planet)
			return true;

		return false;
	}

	public boolean matchesActivationPlanets(int planet) {
		if (afr.activationPlanet1 == planet)
			return true;
		if (afr.activationPlanet2 == planet)
			return true;
		return false;
	}

	public boolean matchesActivationPlanets(int p1, int p2) {
		// Both -1 means no filter. Otherwise each argument must equal one of the two activation
		// planets. A single -1 passes only when one of afr's activation planets is itself -1; for
		// example, p1=3 with p2=-1 passes when activationPlanet1 is 3 and activationPlanet2 is
		// unset.
		if (p1 == -1 && p2 == -1)
			return true;
		else {
			if (matchesActivationPlanets(p1) && matchesActivationPlanets(p2))
				return true;
		}
		return false;
	}

	public boolean matchesFeature(ExtendedFeature ef) {
		// A null feature means no filter.
		if (ef == null)
			return true;

		// The feature's ruler must be fp0, and every set slot among fp1..fp4 must appear in its
		// dispositees. Extra dispositees are allowed, and with no feature planets set the result
		// is true.
		if (ef.ruler == afr.fp0) {
			Set<Integer> set = new HashSet<Integer>();
			if (afr.fp1 != -1)
				set.add(afr.fp1);
			if (afr.fp2 != -1)
				set.add(afr.fp2);
			if (afr.fp3 != -1)
				set.add(afr.fp3);
			if (afr.fp4 != -1)
				set.add(afr.fp4);

			for (int i : set) {
				if (!ef.dispositees.contains(i))
					return false;
			}

			return true;
		}

		return false;
	}

}
