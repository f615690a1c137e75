/*
 * An Activation links one or two planet codes with the signs and houses they share, plus an
 * optional time interval. computeHouses and computeSigns fill the house and sign sets from a
 * ProfileData, or from an EventInterval for signs. computeRelation then takes each of those houses
 * that pfd.inRulership reports an activation planet to rule, and builds an
 * ActivationFeatureRelation. That relation scores tight links and collects progressive links
 * between the house, the activation planets and an ExtendedFeature's ruler and dispositees. A
 * parallel static path builds RulerFeatureRelation objects for a single ruling planet over an
 * explicit interval. computeHouses and computeSigns must run before computeRelation, because
 * relations copy signs and iterate houses and weakHouses.
 */
package telbetor.analyse;

import telbetor.Computations;
import telbetor.PlanetDegree;

import com.google.common.collect.ArrayListMultimap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.Interval;

public class Activation {
	/**
	 * Planet codes as used by ProfileData and Computations; -1 means unset, and planet2 == -1
	 * marks a single-planet activation that every method below skips or falls back from.
	 */
	public int planet1 = -1;
	public int planet2 = -1;

	/**
	 * Sign or navamsa numbers filled by computeSigns; the sets only grow, so calling computeSigns
	 * twice merges both results.
	 */
	public Set<Integer> signs = new HashSet<>();

	/**
	 * Filled by computeHouses: houses holds owned houses that are also aspected, and weakHouses
	 * holds owned houses that are not, so the two sets never overlap within one call.
	 */
	public Set<Integer> houses = new HashSet<>();
	public Set<Integer> weakHouses = new HashSet<>();

	/**
	 * May be null; it is passed to the PDPUtil2 progressive computations and is printed only when
	 * natalActivation is false.
	 */
	public Interval interval;
	public boolean natalActivation = true;

	public boolean match(int planet) {
		if (planet1 == planet || planet2 == planet) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gathers the houses owned and aspected by either planet, pooled across both, so a house owned
	 * by planet1 and aspected only by planet2 still counts as strong. Example: planet1 owns 4 and
	 * 9 and planet2 aspects 9, giving houses {9} and weakHouses {4}.
	 */
	public void computeHouses(ProfileData pfd) {
		Set<Integer> ownedHouses = new HashSet<>();
		Set<Integer> aspectedHouses = new HashSet<>();
		Set<Integer> occupiedHouses = new HashSet<>();

		for (PlanetDegree h : pfd.getOwnedHouses(pfd.getPlanetByName(planet1))) {
			ownedHouses.add(h.getName());
		}
		for (PlanetDegree h : pfd.getAspectedHouses(pfd.getPlanetByName(planet1))) {
			aspectedHouses.add(h.getName());
		}
		for (PlanetDegree h : pfd.getHouseJoinsOfPlanet(pfd.getPlanetByName(planet1))) {
			occupiedHouses.add(h.getName());
		}
		// With no second planet, only planet1's houses feed the classification.
		if (planet2 != -1) {
			for (PlanetDegree h : pfd.getOwnedHouses(pfd.getPlanetByName(planet2))) {
				ownedHouses.add(h.getName());
			}
			for (PlanetDegree h : pfd.getAspectedHouses(pfd.getPlanetByName(planet2))) {
				aspectedHouses.add(h.getName());
			}
			for (PlanetDegree h : pfd.getHouseJoinsOfPlanet(pfd.getPlanetByName(planet2))) {
				occupiedHouses.add(h.getName());
			}
		}		
		
		// Only owned houses are classified; a house that is aspected but not owned lands in
		// neither set.
		for (Integer h : ownedHouses) {
			if(aspectedHouses.contains(h)) {
				houses.add(h);
			} else {
				weakHouses.add(h);
			}
		}
	}

	/**
	 * Sums the two planet codes so swapped pairs hash alike, matching equals, which accepts either
	 * order. Example: (5, 8) and (8, 5) both give 31 + 13 = 44. Interval is left out, which still
	 * keeps equal objects on equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + planet1 + planet2;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Activation other = (Activation) obj;
		if ((planet1 == other.planet1 && planet2 == other.planet2)
				|| (planet2 == other.planet1 && planet1 == other.planet2)) {
			if (interval == null && other.interval == null) {
				return true;
			} else if (interval == null || other.interval == null) {
				return false;
			} else if (interval.toDurationMillis() == other.interval.toDurationMillis()) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * Short label from Util names; when planet1 is unset but planet2 is set, the result starts
	 * with " - ".
	 */
	@Override
	public String toString() {
		String str = "";
		if (planet1 != -1) {
			str = Util.getPlanetName(planet1);
		}
		if (planet2 != -1) {
			str += " - " + Util.getPlanetName(planet2);
		}
		return str;
	}

	/**
	 * Day.month.year pattern shared by toLongString, toShortStringDt and toDtString.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * Layout is "P1 - P2[strong houses ; weak houses][signs] ( start end ) ", with the dates
	 * filled only for non-natal activations that have an interval.
	 */
	public String toLongString() {
		String str = "";
		if (planet1 != -1) {
			str = PlanetDegree.getPlanetNameString(planet1);
		}
		if (planet2 != -1) {
			str += " - " + PlanetDegree.getPlanetNameString(planet2);
		}
		str += "[";
		for (Integer h : houses) {
			str += PlanetDegree.getPlanetNameString(h) + " ";
		}
		str += "; ";
		for (Integer h : weakHouses) {
			str += PlanetDegree.getPlanetNameString(h) + " ";
		}
		str += "]";
		str += "[";
		for (Integer s : signs) {
			str += Computations.getSignName(s) + " ";
		}
		str += "]";
		str += " ( ";
		if (!natalActivation && interval != null) {
			str += format.format(interval.getStartMillis()) + " " + format.format(interval.getEndMillis());
		}
		str += " ) ";
		return str;
	}

	public String toShortString() {
		String str = "";
		if (planet1 != -1) {
			str = PlanetDegree.getPlanetNameString(planet1);
		}
		if (planet2 != -1) {
			str += " - " + PlanetDegree.getPlanetNameString(planet2);
		}
		// The size check keeps the trailing-separator cut from eating the planet name when there
		// are no signs. Example: signs {1, 5} give "(Name1-Name5)".
		if (signs.size() > 0) {
			str += "(";
			for (Integer s : signs) {
				str += Computations.getSignName(s) + "-";
			}
			str = str.substring(0, str.length() - 1);
			str += ")";
		}
		return str;

	}

	/**
	 * Unlike toShortString, the brackets are always written, so no signs gives "()", followed by
	 * the same date block as toLongString.
	 */
	public String toShortStringDt() {
		String str = "";
		if (planet1 != -1) {
			str = PlanetDegree.getPlanetNameString(planet1);
		}
		if (planet2 != -1) {
			str += " - " + PlanetDegree.getPlanetNameString(planet2);
		}
		str += "(";
		for (Integer s : signs) {
			str += Computations.getSignName(s) + "-";
		}
		// drop the trailing separator
		if (!signs.isEmpty()) {
			str = str.substring(0, str.length() - 1);
		}
		str += ")";
		str += " ( ";
		if (!natalActivation && interval != null) {
			str += format.format(interval.getStartMillis()) + " " + format.format(interval.getEndMillis());
		}
		str += " ) ";
		return str;

	}

	/**
	 * Only the date block, " (  ) " for natal activations or those without an interval.
	 */
	public String toDtString() {
		String str = "";
		str += " ( ";
		if (!natalActivation && interval != null) {
			str += format.format(interval.getStartMillis()) + " " + format.format(interval.getEndMillis());
		}
		str += " ) ";
		return str;

	}

	/**
	 * Prints true: the pair is swapped and both intervals are null, which equals accepts.
	 */
	public static void main(String[] args) {
		Activation a = new Activation();
		a.planet1 = 5;
		a.planet2 = 8;
		Activation b = new Activation();
		b.planet1 = 8;
		b.planet2 = 5;
		System.out.println(a.equals(b));
	}

	/**
	 * Adds a planet's sign or navamsa when its ruler or alternate ruler is the other planet. With
	 * planet2 unset, p2 is p1, so the planet is tested against its own placements. The ruler codes
	 * from Computations must share numbering with the planet codes for these == checks to match.
	 */
	public void computeSigns(ProfileData pfd) {
		PlanetDegree p1 = pfd.getPlanetByName(planet1);
		PlanetDegree p2 = (planet2 == -1) ? p1 : pfd.getPlanetByName(planet2);

		int sign1 = Computations.getSign(p1.getDegree());
		int nvmsa1 = Computations.getNavamsa(p1.getDegree());
		int sign2 = Computations.getSign(p2.getDegree());
		int nvmsa2 = Computations.getNavamsa(p2.getDegree());

		if (Computations.getSignRuler(sign1) == p2.getName() || Computations.getAlternateRuler(sign1) == p2.getName()) {
			signs.add(sign1);
		}
		if (Computations.getSignRuler(nvmsa1) == p2.getName() || Computations.getAlternateRuler(nvmsa1) == p2.getName()) {
			signs.add(nvmsa1);
		}
		if (Computations.getSignRuler(sign2) == planet1 || Computations.getAlternateRuler(sign2) == planet1) {
			signs.add(sign2);
		}
		if (Computations.getSignRuler(nvmsa2) == planet1 || Computations.getAlternateRuler(nvmsa2) == planet1) {
			signs.add(nvmsa2);
		}

	}

	/**
	 * Same test as the ProfileData overload, but it uses the EventInterval's two PlanetDegree
	 * values and ignores planet1 and planet2.
	 */
	public void computeSigns(EventInterval ei) {
		int sign1 = Computations.getSign(ei.pd1.getDegree());
		int nvmsa1 = Computations.getNavamsa(ei.pd1.getDegree());
		int sign2 = Computations.getSign(ei.pd2.getDegree());
		int nvmsa2 = Computations.getNavamsa(ei.pd2.getDegree());

		if (Computations.getSignRuler(sign1) == ei.pd2.getName()
				|| Computations.getAlternateRuler(sign1) == ei.pd2.getName()) {
			signs.add(sign1);
		}
		if (Computations.getSignRuler(nvmsa1) == ei.pd2.getName()
				|| Computations.getAlternateRuler(nvmsa1) == ei.pd2.getName()) {
			signs.add(nvmsa1);
		}
		if (Computations.getSignRuler(sign2) == ei.pd1.getName()
				|| Computations.getAlternateRuler(sign2) == ei.pd1.getName()) {
			signs.add(sign2);
		}
		if (Computations.getSignRuler(nvmsa2) == ei.pd1.getName()
				|| Computations.getAlternateRuler(nvmsa2) == ei.pd1.getName()) {
			signs.add(nvmsa2);
		}

	}

	/**
	 * Pools strong and weak houses. Each house yields zero, one or two relations, depending on
	 * which activation planets rule it.
	 */
	public List<ActivationFeatureRelation> computeRelation(ExtendedFeature ef, ProfileData pfd, PDPUtil2 pdpUtil2,
			ArrayListMultimap<String, Interval> wideAsps) {
		List<ActivationFeatureRelation> relations = new ArrayList<>();

		Set<Integer> allHouses = new HashSet<>();
		allHouses.addAll(this.houses);
		allHouses.addAll(this.weakHouses);

		for (Integer h : allHouses) {
			relations.addAll(createRelations(pfd, ef, h, pdpUtil2, wideAsps));
		}

		return relations;
	}

	/**
	 * Builds one RulerFeatureRelation for each house that pd owns, all sharing the given interval
	 * rather than any instance field.
	 */
	public static List<RulerFeatureRelation> computeRelation(PlanetDegree pd, ExtendedFeature ef, ProfileData pfd,
			PDPUtil2 pdpUtil2, ArrayListMultimap<String, Interval> wideAsps, Interval interval) {
		List<RulerFeatureRelation> relations = new ArrayList<>();

		for (PlanetDegree h : pfd.getOwnedHouses(pd)) {
			relations.addAll(createRelations(pfd, ef, h.getName(), pd.getName(), pdpUtil2, wideAsps, interval));
		}

		return relations;
	}

	/**
	 * The planet1 != planet2 check stops a second, identical relation when both slots hold the
	 * same planet.
	 */
	public List<ActivationFeatureRelation> createRelations(ProfileData pfd, ExtendedFeature ef, int h, PDPUtil2 pdpUtil2,
			ArrayListMultimap<String, Interval> wideAsps) {
		List<ActivationFeatureRelation> list = new ArrayList<>();
		if (pfd.inRulership(planet1, h, false)) {
			ActivationFeatureRelation relation = createActivationFeatureRelation(pfd, ef, h, planet1, pdpUtil2,
					wideAsps);
			list.add(relation);
		}

		if (planet2 != -1 && planet1 != planet2) {
			if (pfd.inRulership(planet2, h, false)) {
				ActivationFeatureRelation relation = createActivationFeatureRelation(pfd, ef, h, planet2, pdpUtil2,
						wideAsps);
				list.add(relation);
			}
		}
		return list;
	}

	/**
	 * Always returns exactly one relation; the list form mirrors the instance createRelations.
	 */
	public static List<RulerFeatureRelation> createRelations(ProfileData pfd, ExtendedFeature ef, int h, int planet,
			PDPUtil2 pdpUtil2, ArrayListMultimap<String, Interval> wideAsps, Interval interval) {
		List<RulerFeatureRelation> list = new ArrayList<>();
		RulerFeatureRelation relation = createRulerFeatureRelation(pfd, ef, h, planet, pdpUtil2, wideAsps, interval);
		list.add(relation);
		return list;
	}

	/**
	 * Copies the activation's identity into a fresh relation, then scores house-to-feature links,
	 * then planet-to-feature links. It calls computeProgEventCounts last, once every progressive
	 * collection has been filled.
	 */
	public ActivationFeatureRelation createActivationFeatureRelation(ProfileData pfd, ExtendedFeature ef, int h,
			int ruler, PDPUtil2 pdpUtil2, ArrayListMultimap<String, Interval> wideAsps) {
		ActivationFeatureRelation afr = new ActivationFeatureRelation();
		afr.activationPlanet1 = planet1;
		afr.activationPlanet2 = planet2;
		afr.activationSigns.addAll(signs);
		afr.activationHouse = h;
		afr.ruler = ruler;
		afr.symbolicHouses.addAll(ef.houses);
		afr.activationInterval = interval;
		afr.natalActivation = natalActivation;
		// This flag drives the +2 bonus in computeP1Count and computeP2Count when a feature planet
		// is the activation planet itself.
		if (ef.isActivation) {
			afr.bothActivations = true;
		}

		// Activation house vs. Feature Ruler count
		computeHouseCount(h, ef.ruler, pfd, afr, pdpUtil2, wideAsps, true);

		afr.fp0 = ef.ruler;
		// Each dispositee is scored against the house with isPF false, so it feeds the FPx
		// counters, never the FP counters.
		for (Integer p : ef.dispositees) {
			computeHouseCount(h, p, pfd, afr, pdpUtil2, wideAsps, false);
			// Puts each dispositee in the first fp slot still at -1, in order fp1 to fp4. A fifth
			// dispositee throws, aborting the whole relation.
			if(afr.fp1 == -1) {
				afr.fp1 = p;
			}else 
			if(afr.fp2 == -1) {
				afr.fp2 = p;
			} else
			if(afr.fp3 == -1) {
				afr.fp3 = p;
			}else if(afr.fp4 == -1) {
				afr.fp4 = p;
			}else {
				throw new RuntimeException("More than 4 feature planets");
			}
		}
		afr.fillFPs();

		// activation planet vs. feature ruler
		computeP1Count(ef.ruler, pfd, afr, pdpUtil2, wideAsps, true);
		// The second planet is scored only when present; otherwise the p2 counters and collections
		// keep their initial state.
		if (planet2 != -1) {
			computeP2Count(ef.ruler, pfd, afr, pdpUtil2, wideAsps, true);
		}
		if (!afr.featurePlanets.isEmpty()) {
			for (Integer plnt : afr.featurePlanets) {
				// activation planet vs. feature planet
				computeP1Count(plnt, pfd, afr, pdpUtil2, wideAsps, false);
				if (planet2 != -1) {
					// activation planet vs. feature planet
					computeP2Count(plnt, pfd, afr, pdpUtil2, wideAsps, false);
				}
			}
		}

		afr.computeProgEventCounts();
		return afr;
	}

	/**
	 * Mirrors createActivationFeatureRelation for one ruler: there are no activation signs or
	 * planet pair, and computeRulerCount replaces the P1 and P2 counts.
	 */
	public static RulerFeatureRelation createRulerFeatureRelation(ProfileData pfd, ExtendedFeature ef, int h, int ruler,
			PDPUtil2 pdpUtil2, ArrayListMultimap<String, Interval> wideAsps, Interval interval) {
		RulerFeatureRelation afr = new RulerFeatureRelation();
		afr.ruler = ruler;
		afr.activationHouse = h;
		afr.ruler = ruler;
		afr.symbolicHouses.addAll(ef.houses);
		afr.activationInterval = interval;
		if (ef.isActivation) {
			afr.isActivation = true;
		}

		// Activation house vs. Feature Ruler count
		computeHouseCount(h, ef.ruler, pfd, afr, pdpUtil2, wideAsps, true, interval);

		afr.fp0 = ef.ruler;
		for (Integer p : ef.dispositees) {
			computeHouseCount(h, p, pfd, afr, pdpUtil2, wideAsps, false, interval);
			if(afr.fp1 == -1) {
				afr.fp1 = p;
			}else 
			if(afr.fp2 == -1) {
				afr.fp2 = p;
			} else
			if(afr.fp3 == -1) {
				afr.fp3 = p;
			}else if(afr.fp4 == -1) {
				afr.fp4 = p;
			}else {
				throw new RuntimeException("More than 4 feature planets");
			}
		}
		afr.fillFPs();

		// ruler vs. feature ruler
		computeRulerCount(ruler, ef.ruler, pfd, afr, pdpUtil2, wideAsps, true, interval);

		if (!afr.featurePlanets.isEmpty()) {
			for (Integer plnt : afr.featurePlanets) {
				// ruler vs. feature planet
				computeRulerCount(ruler, plnt, pfd, afr, pdpUtil2, wideAsps, false, interval);
			}
		}

		afr.computeProgEventCounts();
		return afr;
	}

	/**
	 * Each of aspect, rulership and occupancy adds at most one to its counter. isPF picks the
	 * feature-ruler (FP) counters or the dispositee (FPx) counters.
	 */
	private void computeHouseCount(int house, int planet, ProfileData pfd, ActivationFeatureRelation afr,
			PDPUtil2 pdpUtil2, ArrayListMultimap<String, Interval> wideAsps, boolean isPF) {

		// tight relations
		boolean hAsp1 = pfd.inAspect(planet, house, false);
		pfd.inIndirectAspect(planet, house, false);
		boolean hRlrshp1 = pfd.inRulership(planet, house, false);
		boolean hOcc1 = pfd.join(planet, house, false);

		if (isPF) {
			if (hAsp1) {
				afr.houseFPAspScore++;
			}
			if (hRlrshp1) {
				afr.houseFPRlrScore++;
			}

			if (hOcc1) {
				afr.houseFPOccScore++;
			}
		} else {
			if (hAsp1) {
				afr.houseFPxAspScore++;
			}
			if (hRlrshp1) {
				afr.houseFPxRlrScore++;
			}

			if (hOcc1) {
				afr.houseFPxOccScore++;
			}
		}

		// progressive relations
		computeProgHouseEvents(house, planet, pfd, afr, pdpUtil2, wideAsps, isPF);
	}

	private void computeP1Count(int planet, ProfileData pfd, ActivationFeatureRelation afr, PDPUtil2 pdpUtil2,
			ArrayListMultimap<String, Interval> wideAsps, boolean isPF) {
		// Activation planet vs. Feature planet
		// tight relations
		boolean p1Asp = pfd.inAspect(planet, planet1, true);
		pfd.inIndirectAspect(planet, planet1, true);
		boolean p1Rlrshp = pfd.inRulership(planet, planet1, true);
		boolean p1Occ = pfd.join(planet, planet1, true);

		if (isPF) {
			if (p1Asp) {
				afr.p1FPAspScore++;
			}
			if (p1Rlrshp) {
				afr.p1FPRlrScore++;
			}
			if (p1Occ) {
				afr.p1FPOccScore++;
			}
			// When the feature planet is planet1 itself and both sides are activations, each of
			// the three scores gets +2 on top of any hit. Example: aspect true, rulership and
			// occupancy false gives Asp 3, Rlr 2, Occ 2.
			if (planet == planet1) {
				if (afr.bothActivations) {
					afr.p1FPAspScore += 2;
					afr.p1FPRlrScore += 2;
					afr.p1FPOccScore += 2;
				}
			}
		} else {
			if (p1Asp) {
				afr.p1FPxAspScore++;
			}
			if (p1Rlrshp) {
				afr.p1FPxRlrScore++;
			}
			if (p1Occ) {
				afr.p1FPxOccScore++;
			}
			if (planet == planet1) {
				if (afr.bothActivations) {
					afr.p1FPxAspScore += 2;
					afr.p1FPxRlrScore += 2;
					afr.p1FPxOccScore += 2;
				}
			}
		}
		computeProgP1Events(planet, pfd, afr, pdpUtil2, wideAsps, isPF);
	}

	/**
	 * Same scoring as computeP1Count, applied against planet2 and its p2 counters.
	 */
	private void computeP2Count(int planet, ProfileData pfd, ActivationFeatureRelation afr, PDPUtil2 pdpUtil2,
			ArrayListMultimap<String, Interval> wideAsps, boolean isPF) {
		// tight relations
		boolean hAsp1 = pfd.inAspect(planet, planet2, true);
		pfd.inIndirectAspect(planet, planet2, true);
		boolean hRlrshp1 = pfd.inRulership(planet, planet2, true);
		boolean hOcc1 = pfd.join(planet, planet2, true);
		if (isPF) {
			if (hAsp1) {
				afr.p2FPAspScore++;
			}
			if (hRlrshp1) {
				afr.p2FPRlrScore++;
			}
			if (hOcc1) {
				afr.p2FPOccScore++;
			}
			if (planet == planet2) {
				if (afr.bothActivations) {
					afr.p2FPAspScore += 2;
					afr.p2FPRlrScore += 2;
					afr.p2FPOccScore += 2;
				}
			}
		} else {
			if (hAsp1) {
				afr.p2FPxAspScore++;
			}
			if (hRlrshp1) {
				afr.p2FPxRlrScore++;
			}
			if (hOcc1) {
				afr.p2FPxOccScore++;
			}
			if (planet == planet2) {
				if (afr.bothActivations) {
					afr.p2FPxAspScore += 2;
					afr.p2FPxRlrScore += 2;
					afr.p2FPxOccScore += 2;
				}
			}
		}

		// progressive relations
		computeProgP2Events(planet, pfd, afr, pdpUtil2, wideAsps, isPF);

	}

	/**
	 * Fills the relation's progressive collections for the house through PDPUtil2, using this
	 * activation's interval, which may be null.
	 */
	private void computeProgHouseEvents(int house, int planet, ProfileData pfd, ActivationFeatureRelation afr,
			PDPUtil2 pdpUtil2, ArrayListMultimap<String, Interval> wideAsps, boolean isPF) {
		if (isPF) {
			pdpUtil2.computeWideAspect(planet, house, interval, afr.houseFPWideAspects);
			pdpUtil2.computeRulership(planet, house, interval, afr.houseFPRulers);
			pdpUtil2.computeJoin(planet, house, interval, afr.houseFPOccupants);
		} else {
			pdpUtil2.computeWideAspect(planet, house, interval, afr.houseFPxWideAspects);
			pdpUtil2.computeRulership(planet, house, interval, afr.houseFPxRulers);
			pdpUtil2.computeJoin(planet, house, interval, afr.houseFPxOccupants);
		}

	}

	/**
	 * Same split as computeProgHouseEvents, with planet1 as the target instead of a house.
	 */
	private void computeProgP1Events(int planet, ProfileData pfd, ActivationFeatureRelation afr, PDPUtil2 pdpUtil2,
			ArrayListMultimap<String, Interval> wideAsps, boolean isPF) {
		if (isPF) {
			pdpUtil2.computeWideAspect(planet, planet1, interval, afr.p1FPWideAspects);
			pdpUtil2.computeRulership(planet, planet1, interval, afr.p1FPRulers);
			pdpUtil2.computeJoin(planet, planet1, interval, afr.p1FPOccupants);
		} else {
			pdpUtil2.computeWideAspect(planet, planet1, interval, afr.p1FPxWideAspects);
			pdpUtil2.computeRulership(planet, planet1, interval, afr.p1FPxRulers);
			pdpUtil2.computeJoin(planet, planet1, interval, afr.p1FPxOccupants);
		}

	}

	/**
	 * Same as computeProgP1Events, targeting planet2; only reached when planet2 is set.
	 */
	private void computeProgP2Events(int planet, ProfileData pfd, ActivationFeatureRelation afr, PDPUtil2 pdpUtil2,
			ArrayListMultimap<String, Interval> wideAsps, boolean isPF) {
		if (isPF) {
			pdpUtil2.computeWideAspect(planet, planet2, interval, afr.p2FPWideAspects);
			pdpUtil2.computeRulership(planet, planet2, interval, afr.p2FPRulers);
			pdpUtil2.computeJoin(planet, planet2, interval, afr.p2FPOccupants);
		} else {
			pdpUtil2.computeWideAspect(planet, planet2, interval, afr.p2FPxWideAspects);
			pdpUtil2.computeRulership(planet, planet2, interval, afr.p2FPxRulers);
			pdpUtil2.computeJoin(planet, planet2, interval, afr.p2FPxOccupants);
		}

	}

	/**
	 * True only when pd2 is among the rulers of pd1's degree and pd1 is among the rulers of pd2's
	 * degree. Example: if pd1's rulers list holds pd2's code but pd2's list lacks pd1's code, the
	 * result is false.
	 */
	public static boolean inMutualRulership(PlanetDegree pd1, PlanetDegree pd2) {
		List<Integer> rulers1 = Computations.getRulersList(pd1.getDegree());
		List<Integer> rulers2 = Computations.getRulersList(pd2.getDegree());

		for (int r1 : rulers1) {
			if (r1 == pd2.getName()) {
				for (int r2 : rulers2) {
					if (r2 == pd1.getName()) {
						// mutual rulership found!
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Static twin of the instance computeHouseCount for RulerFeatureRelation, taking the interval
	 * as a parameter because no Activation instance is involved.
	 */
	public static void computeHouseCount(int house, int planet, ProfileData pfd, RulerFeatureRelation afr,
			PDPUtil2 pdpUtil2, ArrayListMultimap<String, Interval> wideAsps, boolean isPF, Interval interval) {

		// tight relations
		boolean hAsp1 = pfd.inAspect(planet, house, false);
		pfd.inIndirectAspect(planet, house, false);
		boolean hRlrshp1 = pfd.inRulership(planet, house, false);
		boolean hOcc1 = pfd.join(planet, house, false);

		if (isPF) {
			if (hAsp1) {
				afr.houseFPAspScore++;
			}
			if (hRlrshp1) {
				afr.houseFPRlrScore++;
			}

			if (hOcc1) {
				afr.houseFPOccScore++;
			}
		} else {
			if (hAsp1) {
				afr.houseFPxAspScore++;
			}
			if (hRlrshp1) {
				afr.houseFPxRlrScore++;
			}

			if (hOcc1) {
				afr.houseFPxOccScore++;
			}
		}

		// progressive relations
		if (isPF) {
			pdpUtil2.computeWideAspect(planet, house, interval, afr.houseFPWideAspects);
			pdpUtil2.computeRulership(planet, house, interval, afr.houseFPRulers);
			pdpUtil2.computeJoin(planet, house, interval, afr.houseFPOccupants);
		} else {
			pdpUtil2.computeWideAspect(planet, house, interval, afr.houseFPxWideAspects);
			pdpUtil2.computeRulership(planet, house, interval, afr.houseFPxRulers);
			pdpUtil2.computeJoin(planet, house, interval, afr.houseFPxOccupants);
		}

	}

	/**
	 * The tight checks take (ruler, planet) while the progressive calls take (planet, ruler); keep
	 * this order when editing, since the callee may treat the two operands differently.
	 */
	public static void computeRulerCount(int ruler, int planet, ProfileData pfd, RulerFeatureRelation afr,
			PDPUtil2 pdpUtil2, ArrayListMultimap<String, Interval> wideAsps, boolean isPF, Interval interval) {
		// Ruler planet vs. Feature planet
		// tight relations
		boolean p1Asp = pfd.inAspect(ruler, planet, true);
		pfd.inIndirectAspect(ruler, planet, true);
		boolean p1Rlrshp = pfd.inRulership(ruler, planet, true);
		boolean p1Occ = pfd.join(ruler, planet, true);

		if (isPF) {
			if (p1Asp) {
				afr.rlrFPAspScore++;
			}
			if (p1Rlrshp) {
				afr.rlrFPRlrScore++;
			}
			if (p1Occ) {
				afr.rlrFPOccScore++;
			}
		} else {
			if (p1Asp) {
				afr.rlrFPxAspScore++;
			}
			if (p1Rlrshp) {
				afr.rlrFPxRlrScore++;
			}
			if (p1Occ) {
				afr.rlrFPxOccScore++;
			}
		}
		// progressive relations
		if (isPF) {
			pdpUtil2.computeWideAspect(planet, ruler, interval, afr.rlrFPWideAspects);
			pdpUtil2.computeRulership(planet, ruler, interval, afr.rlrFPRulers);
			pdpUtil2.computeJoin(planet, ruler, interval, afr.rlrFPOccupants);
		} else {
			pdpUtil2.computeWideAspect(planet, ruler, interval, afr.rlrFPxWideAspects);
			pdpUtil2.computeRulership(planet, ruler, interval, afr.rlrFPxRulers);
			pdpUtil2.computeJoin(planet, ruler, interval, afr.rlrFPxOccupants);
		}

	}

	/**
	 * Order-insensitive pair match like equals, but it ignores the interval.
	 */
	public boolean samePlanets(Activation other) {
		if ((planet1 == other.planet1 && planet2 == other.planet2)
				|| (planet2 == other.planet1 && planet1 == other.planet2)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Matches only a feature with exactly one dispositee, whose ruler and dispositee equal this
	 * pair in either order.
	 */
	public boolean samePlanets(ExtendedFeature other) {
		if (other.dispositees.size() == 1 && planet1 == other.ruler && other.dispositees.contains(planet2)) {
			return true;
		} else
			if (other.dispositees.size() == 1 && planet2 == other.ruler && other.dispositees.contains(planet1)) {
				return true;
			} else {
				return false;
			}
	}

	/**
	 * The sets and the interval are new objects, so changing the clone's sets or interval leaves
	 * this activation unchanged.
	 */
	@Override
	public Activation clone() {
		Activation a = new Activation();
		a.planet1 = planet1;
		a.planet2 = planet2;
		a.signs = new HashSet<>();
		a.signs.addAll(signs);
		a.houses = new HashSet<>();
		a.houses.addAll(houses);
		a.weakHouses = new HashSet<>();
		a.weakHouses.addAll(weakHouses);
		a.interval = (interval == null) ? null : new Interval(interval.getStartMillis(), interval.getEndMillis());
		a.natalActivation = this.natalActivation;
		return a;
	}

}
