/*
 * Static helpers that relate chart points held as PlanetDegree objects: who shares a sign or
 * navamsa, who rules whom, who aspects whom, and which aspects count as last or completed.
 * computeProfileData and computeProgressedProfileData keep only the codes listed in allPlanets,
 * then call computePlanetHouseRelations and computePlanetPlanetRelations to fill the relation maps
 * of a ProfileData, which must already hold a list for every house and planet passed in. Many
 * helpers lean on Computations for sign, navamsa and ruler indices, and the code compares navamsa
 * indices directly with sign indices. Other helpers map integer codes to display strings and back,
 * nudge degrees away from sign or navamsa boundaries, and walk dispositor graphs. Shared state is
 * limited to static lists and a font filled once in static initializers, plus one shared date
 * formatter.
 */
package telbetor.analyse;

import telbetor.Aspect;
import telbetor.AspectFinder;
import telbetor.Computations;
import telbetor.NavamsaSettings;
import telbetor.PlanetDegree;
import telbetor.ProfileSetting;
import telbetor.gui.DataEntryPanel;
import telbetor.gui.eventstable.Event;

import com.google.common.collect.HashMultimap;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Util {

	/**
	 * Twelve house labels in the same order and spelling that getHouseName(int) returns for codes
	 * 201 to 212.
	 */
	public static String[] houses = { "Asc", "II", "III", "IV", "V", "VI",
			"VII", "VIII", "IX", "Mc", "XI", "XII" };

	/**
	 * Nine short planet names; getPlanetNameForStr maps them in this order to codes 0 to 8, and
	 * getPlanetSymbol accepts the same spellings.
	 */
	public static String[] planets = { "Sun", "Moon", "Mer", "Ven", "Mar",
			"Jup", "Sat", "Ura", "Nep" };

	// fastest first: Moon, Mercury, Venus, Sun, Mars, Jupiter, Saturn, Uranus, Neptune
	public static int[] planetsRankedBySpeed = { 1, 2, 3, 0, 4, 5, 6, 7, 8 };

	/**
	 * Start angles of the windows used by getOrb; each window is ASPECT_ORB_LUMINARIES degrees
	 * wide, so the eight windows begin at these angles and do not overlap (0–15, 60–75, 90–105 and
	 * so on).
	 */
	public static double[] completedAspectOrbs = { 0.0, 60.0, 90.0, 120.0,
			180.0, 240.0, 270.0, 300.0 };

	/**
	 * Boxed copy of planetsRankedBySpeed, filled by the first static block, so that indexOf on a
	 * planet code gives its rank (0 for the first entry) and -1 for codes not ranked.
	 */
	public static ArrayList<Integer> planetListRankedBySpeed = new ArrayList<Integer>();

	/**
	 * Orb handed to AspectFinder by getAspect, getAspectors and getConjunctors, alongside the
	 * luminaries orb.
	 */
	public static final double ASPECT_ORB = 12.0;
	public static final double ASPECT_ORB_LUMINARIES = 15.0;
	/**
	 * A planet-house or planet-planet aspect whose orb lies in [0, EXACT_ASP_ORB] is also stored
	 * as EXACT_ASPECTOR in the ProfileData maps.
	 */
	public static final double EXACT_ASP_ORB = 1.5;

	public static Font astroFont = null;

	static {
		// The font is read from the path resources/Widget.ttf relative to the working directory;
		// the class-loader lookup on the next line has its result discarded. Any failure only
		// prints a stack trace and leaves astroFont null, so callers must cope with a null font.
		try {
			Util.class.getClassLoader().getResource("Widget.ttf");
			InputStream in = new FileInputStream("resources/Widget.ttf");

			Font f;
			try {
				// The stream is closed in the finally block whether or not the font parses, and
				// the derived 18 pt bold font is registered with the local graphics environment so
				// components can ask for it by name.
				f = Font.createFont(Font.TRUETYPE_FONT, in);
			} finally {
				in.close();
			}
			astroFont = f.deriveFont(Font.BOLD, 18f);

			GraphicsEnvironment ge = GraphicsEnvironment
					.getLocalGraphicsEnvironment();
			ge.registerFont(astroFont);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This loop sits outside the try, so the speed ranking is filled even when loading the
		// font fails.
		for (int i : planetsRankedBySpeed) {
			planetListRankedBySpeed.add(i);
		}
	}

	/**
	 * These lists are declared after the first static block but before the second, and Java runs
	 * static initializers in textual order, so the block that fills them must stay below these
	 * declarations.
	 */
	public static ArrayList<Integer> allPlanets = new ArrayList<Integer>();
	public static ArrayList<Integer> allHouses = new ArrayList<Integer>();

	public static final String PARAM_SOURCE = "source";
	public static final String PARAM_PLANETS = "planets";
	public static final String PARAM_ORB = "orb";
	public static final String PARAM_ARC = "arc";

	static {
		// Copies the code arrays from Computations into lists, so later filters can use contains
		// on a planet or house code.
		for (int planetName : Computations.allPlanetsWithNode) {
			allPlanets.add(planetName);
		}
		for (int house : Computations.houses) {
			allHouses.add(house);
		}
	}

	/**
	 * Returns the planets ranked after currentPlanet in planetListRankedBySpeed. If currentPlanet
	 * has a higher dynamic value than the first entry of planets, the whole input list comes back
	 * unfiltered; the list must be non-empty because its first element is read.
	 */
	public static ArrayList<PlanetDegree> getSlowerPlanets(
			PlanetDegree currentPlanet, ArrayList<PlanetDegree> planets) {
		if (currentPlanet.getDynamic() > planets.get(0).getDynamic()) {
			return planets;
		}
		ArrayList<PlanetDegree> slowerPlanets = new ArrayList<PlanetDegree>();

		// A code missing from the ranking gets rank -1, so for such a current planet every ranked
		// planet counts as slower, while unranked candidates are never included.
		int currentPlanetRank = planetListRankedBySpeed.indexOf(currentPlanet
				.getName());
		for (PlanetDegree pd : planets) {
			if (planetListRankedBySpeed.indexOf(pd.getName()) > currentPlanetRank) {
				slowerPlanets.add(pd);
			}
		}
		return slowerPlanets;
	}

	/**
	 * Joins plain sign occupants with navamsa-converted objects whose navamsa equals pd's sign,
	 * then drops repeats by equals, keeping the first occurrence.
	 */
	public static ArrayList<PlanetDegree> getAllOccupants(PlanetDegree pd,
			ArrayList<PlanetDegree> plnts) {
		ArrayList<PlanetDegree> list = Util.getSignOccupants(pd, plnts);
		list.addAll(Util.getSignOccupantsThroughNavamsa(pd, plnts));
		Util.removeDuplicates(list);
		return list;
	}

	/**
	 * Collects every object in the same sign as obj, then removes the first entry carrying obj's
	 * code so obj does not list itself.
	 */
	public static ArrayList<PlanetDegree> getSignOccupants(PlanetDegree obj,
			ArrayList<PlanetDegree> plnts) {
		int sign = Computations.getSign(obj.getDegree());
		return removePlanet(obj, getSignOccupants(sign, plnts));
	}

	public static ArrayList getSignOccupants(int[] signs, ArrayList plnts) {
		ArrayList occupants = new ArrayList();
		for (int i = 0; i < signs.length; i++) {
			occupants.addAll(getSignOccupants(signs[i], plnts));
		}
		return occupants;
	}

	/**
	 * Linear scan that keeps list order; an empty input gives an empty list, and every element
	 * must be a PlanetDegree or the cast fails.
	 */
	public static ArrayList<PlanetDegree> getSignOccupants(int sign,
			ArrayList plnts) {
		ArrayList<PlanetDegree> occupants = new ArrayList<PlanetDegree>();
		for (int i = 0; i < plnts.size(); i++) {
			PlanetDegree pd = (PlanetDegree) plnts.get(i);
			if (Computations.getSign(pd.getDegree()) == sign) {
				occupants.add(pd);
			}
		}
		return occupants;
	}

	public static ArrayList getSignOccupantsThroughNavamsa(int[] signs,
			ArrayList plnts) {
		ArrayList occupants = new ArrayList();
		for (int i = 0; i < signs.length; i++) {
			occupants.addAll(getNavamsaOccupants(signs[i], plnts));
		}
		return occupants;
	}

	public static ArrayList getSignOccupantsThroughNavamsa(int sign,
			ArrayList plnts) {
		return getNavamsaOccupants(sign, plnts);
	}

	/**
	 * Finds objects whose navamsa equals obj's sign and returns them as navamsa objects. Unlike
	 * getSignOccupants(PlanetDegree), obj itself is not removed, so it appears when its own
	 * navamsa matches its sign.
	 */
	public static ArrayList<PlanetDegree> getSignOccupantsThroughNavamsa(
			PlanetDegree obj, ArrayList plnts) {
		return convertToNavamsaObjects(getNavamsaOccupants(
				Computations.getSign(obj.getDegree()), plnts));
	}

	/**
	 * Selects by the navamsa index computed from each object's degree, so the argument is compared
	 * against Computations.getNavamsa, not getSign.
	 */
	public static ArrayList getNavamsaOccupants(int navamsa, ArrayList plnts) {
		ArrayList occupants = new ArrayList();
		for (int i = 0; i < plnts.size(); i++) {
			PlanetDegree pd = (PlanetDegree) plnts.get(i);
			if (Computations.getNavamsa(pd.getDegree()) == navamsa) {
				occupants.add(pd);
			}
		}
		return occupants;
	}

	/**
	 * The single index is used both as a sign and as a navamsa: navamsa occupants are returned
	 * only when at least one non-house object sits in the sign with that index. Otherwise the
	 * result is empty, even if objects do occupy that navamsa.
	 */
	public static ArrayList getNavamsaOccupantsFromOccSigns(int navamsa,
			ArrayList plnts) {
		ArrayList occupants = new ArrayList();
		boolean signOccupied = false;
		for (int i = 0; i < plnts.size(); i++) {
			PlanetDegree pd = (PlanetDegree) plnts.get(i);
			if (Computations.getSign(pd.getDegree()) == navamsa && !pd.isHouse()) {
				signOccupied = true;
				break;
			}
		}
		if (signOccupied) {
			for (int i = 0; i < plnts.size(); i++) {
				PlanetDegree pd = (PlanetDegree) plnts.get(i);
				if (Computations.getNavamsa(pd.getDegree()) == navamsa) {
					occupants.add(pd);
				}
			}
		}
		return occupants;
	}

	/**
	 * Returns the first object with the given code, or null; callers such as getSignRulers pass
	 * that null on into their result lists.
	 */
	public static PlanetDegree getPlanet(int planetName, Collection<PlanetDegree> plnts) {
		for (PlanetDegree pd : plnts) {
			if (pd.getName() == planetName) {
				return pd;
			}
		}
		return null;
	}

	/**
	 * Keeps the order of plnts, not of planetNames, and repeats an object if plnts holds it twice.
	 */
	public static List<PlanetDegree> getPlanets(Collection<Integer> planetNames,
			Collection<PlanetDegree> plnts) {
		List<PlanetDegree> lst = new ArrayList<PlanetDegree>();
		for (PlanetDegree pd : plnts) {
			if (planetNames.contains(pd.getName())) {
				lst.add(pd);
			}
		}
		return lst;
	}

	/**
	 * Rebuilds the list in place, keeping the first of each group of entries that are equal by
	 * equals; the contains check makes it quadratic in the list length.
	 */
	public static void removeDuplicates(ArrayList plnts) {
		ArrayList nonDuplicates = new ArrayList();
		for (int i = 0; i < plnts.size(); i++) {
			if (!nonDuplicates.contains(plnts.get(i))) {
				nonDuplicates.add(plnts.get(i));
			}
		}
		plnts.clear();
		plnts.addAll(nonDuplicates);
	}

	/**
	 * Removes only the first entry whose code matches planet's code, mutating and returning the
	 * same list; a null planet leaves the list untouched.
	 */
	public static ArrayList removePlanet(PlanetDegree planet, ArrayList plnts) {
		if (planet == null) {
			return plnts;
		}
		for (int i = 0; i < plnts.size(); i++) {
			PlanetDegree pd = (PlanetDegree) plnts.get(i);
			if (pd.getName() == planet.getName()) {
				plnts.remove(i);
				break;
			}
		}
		return plnts;
	}

	/**
	 * Unlike the PlanetDegree overload, removes every entry carrying the code; matches are
	 * gathered first so the list is not shrunk while being indexed.
	 */
	public static ArrayList removePlanet(int planet, ArrayList plnts) {
		ArrayList tobeRemoved = new ArrayList();
		for (int i = 0; i < plnts.size(); i++) {
			PlanetDegree pd = (PlanetDegree) plnts.get(i);
			if (pd.getName() == planet) {
				tobeRemoved.add(pd);
			}
		}
		for (int i = 0; i < tobeRemoved.size(); i++) {
			plnts.remove(tobeRemoved.get(i));
		}
		return plnts;
	}

	/**
	 * Asks AspectFinder for aspects between plnts and the single point house using one orb, then
	 * keeps the partner of house from each aspect.
	 */
	public static ArrayList getAspectors(PlanetDegree house,
			ArrayList<PlanetDegree> plnts, double orb) {
		ArrayList aspected = new ArrayList();
		aspected.add(house);
		ArrayList aspects = AspectFinder.findAspects(plnts, aspected, true, orb);
		ArrayList aspecting = new ArrayList();
		for (int i = 0; i < aspects.size(); i++) {
			Aspect asp = (Aspect) aspects.get(i);
			// The partner is whichever of the two aspect members has a code different from house;
			// an aspect whose both members carry house's code adds nothing, and a planet in
			// several aspects is added several times.
			PlanetDegree pd = (PlanetDegree) asp.getPlanets().get(0);
			if (pd.getName() != house.getName()) {
				aspecting.add(pd);
			} else {
				pd = (PlanetDegree) asp.getPlanets().get(1);
				if (pd.getName() != house.getName()) {
					aspecting.add(pd);
				}
			}
		}
		return aspecting;
	}

	public static boolean isBeforeOrEqual(Calendar c, Calendar given) {
		int compare = c.compareTo(given);
		if (compare <= 0) {
			return true;
		}
		return false;
	}

	public static boolean isAfterOrEqual(Calendar c, Calendar given) {
		int compare = c.compareTo(given);
		if (compare >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Both ends are inclusive: true when start <= given <= end by Calendar.compareTo.
	 */
	public static boolean isBetween(Calendar start, Calendar end, Calendar given) {
		if (Util.isBeforeOrEqual(start, given)
				&& Util.isAfterOrEqual(end, given)) {
			return true;
		}
		return false;
	}

	/**
	 * Finds aspectors with the default orbs, then keeps the ones with the smallest positive getOrb
	 * value.
	 */
	public static ArrayList<PlanetDegree> getLastAspectorFromAll(
			PlanetDegree house, ArrayList<PlanetDegree> plnts) {

		ArrayList<PlanetDegree> aspecting = Util.getAspectors(house, plnts);
		return getLastAspectorFromAspectors(house, aspecting);
	}

	/**
	 * Finds aspectors with the default orbs, then filters them by the dynamic-dependent rule in
	 * getCompletedAspectorsFromAspectors.
	 */
	public static ArrayList<PlanetDegree> getCompletedAspectorsFromAll(
			PlanetDegree house, ArrayList<PlanetDegree> plnts) {

		ArrayList<PlanetDegree> aspecting = Util.getAspectors(house, plnts);
		return getCompletedAspectorsFromAspectors(house, aspecting);
	}
	
	/**
	 * Keeps the members of slowerPlanets that appear in the precomputed list for pd1; pd1 must be
	 * a key of completedProgAspects, since the looked-up list is used without a null check.
	 */
	private static ArrayList<PlanetDegree> getCompletedAspectorsFromAll(
			PlanetDegree pd1, ArrayList<PlanetDegree> slowerPlanets,
			HashMap<PlanetDegree, ArrayList<PlanetDegree>> completedProgAspects) {
		ArrayList<PlanetDegree> list = new ArrayList<PlanetDegree>();
		ArrayList<PlanetDegree> aspectors = completedProgAspects.get(pd1);
		for (PlanetDegree slower: slowerPlanets) {
			if (aspectors.contains(slower))
				list.add(slower);
		}
		return list;
	}

	/**
	 * Keeps only aspecting planets whose getOrb value is positive and minimal; ties at the same
	 * value are all kept. Example: house at 100 with planets at 35 and 30 gives differences 65 and
	 * 70, values 10 and 5, so only the planet at 30 is returned.
	 */
	public static ArrayList<PlanetDegree> getLastAspectorFromAspectors(
			PlanetDegree house, ArrayList<PlanetDegree> aspecting) {
		ArrayList<PlanetDegree> aspectors = new ArrayList<PlanetDegree>();
		// get the aspectors with the least orb
		double orb = Double.NaN;
		for (PlanetDegree pl : aspecting) {
			double orbTmp = getOrb(house, pl);
			if (orbTmp > 0) {
				// orb starts as NaN so the first positive value is always accepted; a strictly
				// smaller value clears the list before adding, an equal one is appended.
				if (Double.isNaN(orb) || orbTmp <= orb) {
					if (orbTmp != orb) {
						aspectors.clear();
					}
					aspectors.add(pl);
					orb = orbTmp;
				}
			}
		}
		return aspectors;
	}

	/**
	 * When house's dynamic is at least the planet's, the planet counts only if it lies inside one
	 * of the getOrb windows (value above 0). Otherwise it counts only when it lies outside every
	 * window or exactly on a window's far edge (value 0 or -1).
	 */
	public static ArrayList<PlanetDegree> getCompletedAspectorsFromAspectors(
			PlanetDegree house, ArrayList<PlanetDegree> aspecting) {
		ArrayList<PlanetDegree> aspectors = new ArrayList<PlanetDegree>();
		
		for (PlanetDegree pl : aspecting) {
			double orb = getOrb(house, pl);
			if (house.getDynamic() >= pl.getDynamic()) {
				if (orb > 0) {
					aspectors.add(pl);
				}
			} else if (orb <= 0) {
				aspectors.add(pl);
			}
		}
		return aspectors;
	}

	/**
	 * Normalises house degree minus planet degree with Computations.convertToCorrectDegree and
	 * finds the first window [d, d + 15] from completedAspectOrbs containing it. Returns the
	 * distance left to the window's far edge, or -1 when no window holds the difference.
	 */
	private static double getOrb(PlanetDegree house, PlanetDegree pl) {
		double hDegree = house.getDegree();
		double pDegree = pl.getDegree();
		double diff = Computations.convertToCorrectDegree(hDegree - pDegree);
		for (double d : Util.completedAspectOrbs) {
			if (Computations.isBetween(d, d + ASPECT_ORB_LUMINARIES, diff)) {
				// For a normalised difference of 65 the window starting at 60 matches and 75 - 65
				// = 10 is returned; a difference of exactly 75 gives 0.
				return d + ASPECT_ORB_LUMINARIES - diff;
			}
		}
		return -1;
	}

	public static ArrayList<PlanetDegree> getAspectors(PlanetDegree house,
			ArrayList<PlanetDegree> plnts) {
		ArrayList<PlanetDegree> aspected = new ArrayList<PlanetDegree>();
		aspected.add(house);
		ArrayList aspects = AspectFinder.findAspects(plnts, aspected, false,
				Util.ASPECT_ORB, ASPECT_ORB_LUMINARIES);
		ArrayList<PlanetDegree> aspecting = new ArrayList<PlanetDegree>();
		for (int i = 0; i < aspects.size(); i++) {
			Aspect asp = (Aspect) aspects.get(i);
			PlanetDegree pd = (PlanetDegree) asp.getPlanets().get(0);
			if (pd.getName() != house.getName()) {
				aspecting.add(pd);
			} else {
				pd = (PlanetDegree) asp.getPlanets().get(1);
				if (pd.getName() != house.getName()) {
					aspecting.add(pd);
				}
			}
		}
		return aspecting;
	}

	/**
	 * Same partner extraction as getAspectors, but only for aspects whose code is 1, 2 or 11, the
	 * three codes that getPlainAspectName renders as "!".
	 */
	public static ArrayList<PlanetDegree> getConjunctors(PlanetDegree house,
			ArrayList<PlanetDegree> plnts) {
		ArrayList<PlanetDegree> aspected = new ArrayList<PlanetDegree>();
		aspected.add(house);
		ArrayList aspects = AspectFinder.findAspects(plnts, aspected, false,
				Util.ASPECT_ORB, ASPECT_ORB_LUMINARIES);
		ArrayList<PlanetDegree> aspecting = new ArrayList<PlanetDegree>();
		for (int i = 0; i < aspects.size(); i++) {
			Aspect asp = (Aspect) aspects.get(i);
			if (asp.getAspectName() == 1
					|| asp.getAspectName() == 2
					|| asp.getAspectName() == 11) {
				PlanetDegree pd = (PlanetDegree) asp.getPlanets().get(0);
				if (pd.getName() != house.getName()) {
					aspecting.add(pd);
				} else {
					pd = (PlanetDegree) asp.getPlanets().get(1);
					if (pd.getName() != house.getName()) {
						aspecting.add(pd);
					}
				}
			}
		}
		return aspecting;
	}

	/**
	 * Sign rulers plus navamsa rulers as natal objects, deduplicated by equals; entries are null
	 * where a ruler's code is missing from planets.
	 */
	public static ArrayList<PlanetDegree> getAllRulers(PlanetDegree pd,
			ArrayList<PlanetDegree> planets) {
		ArrayList<PlanetDegree> list = getSignRulers(pd, planets);
		list.addAll(getNavamsaRulers(pd, planets));
		removeDuplicates(list);
		return list;
	}

	/**
	 * Adds the sign ruler and, when Computations reports one (anything other than -1), the
	 * alternate ruler of the sign; each is looked up by code in planets and may be null.
	 */
	public static ArrayList<PlanetDegree> getSignRulers(PlanetDegree pd,
			ArrayList<PlanetDegree> planets) {
		ArrayList<PlanetDegree> list = new ArrayList<PlanetDegree>();
		list.add(getPlanet(Computations.getSignRuler(pd.getDegree()), planets));
		int altRuler = Computations.getAlternateRuler(Computations.getSign(pd
				.getDegree()));
		if (altRuler != -1) {
			list.add(getPlanet(altRuler, planets));
		}
		return list;
	}

	/**
	 * Same as getSignRulers but for the ruler of pd's navamsa; the alternate ruler is found by
	 * passing the navamsa index where a sign index is expected.
	 */
	public static ArrayList<PlanetDegree> getNavamsaRulers(PlanetDegree pd,
			ArrayList<PlanetDegree> planets) {
		ArrayList<PlanetDegree> list = new ArrayList<PlanetDegree>();
		list.add(getPlanet(Computations.getNavamsaRuler(pd.getDegree()),
				planets));
		int altRuler = Computations.getAlternateRuler(Computations
				.getNavamsa(pd.getDegree()));
		if (altRuler != -1) {
			list.add(getPlanet(altRuler, planets));
		}
		return list;
	}

	/**
	 * Code-only variants of the ruler lookups; the dispositor and dispositee tests below rely on
	 * these lists through contains on a code.
	 */
	public static ArrayList<Integer> getSignRulers(PlanetDegree pd) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(Computations.getSignRuler(pd.getDegree()));
		int altRuler = Computations.getAlternateRuler(Computations.getSign(pd
				.getDegree()));
		if (altRuler != -1) {
			list.add(altRuler);
		}
		return list;
	}

	public static ArrayList<Integer> getNavamsaRulers(PlanetDegree pd) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(Computations.getNavamsaRuler(pd.getDegree()));
		int altRuler = Computations.getAlternateRuler(Computations
				.getNavamsa(pd.getDegree()));
		if (altRuler != -1) {
			list.add(altRuler);
		}
		return list;
	}

	/**
	 * Returns the sign rulers as they stand followed by the navamsa rulers moved to their own
	 * navamsa position. Every ruler must be present in planets, since convertToNavamsaObjects
	 * reads the code of each entry and a null entry fails there.
	 */
	public static ArrayList<PlanetDegree> getDispositors(PlanetDegree pd,
			ArrayList<PlanetDegree> planets) {
		ArrayList<PlanetDegree> natalDispositors = getSignRulers(pd, planets);
		ArrayList<PlanetDegree> navamsaDispositors = getNavamsaRulers(pd,
				planets);
		if (navamsaDispositors.size() > 0) {
			navamsaDispositors = convertToNavamsaObjects(navamsaDispositors);
		}
		natalDispositors.addAll(navamsaDispositors);
		return natalDispositors;
	}

	/**
	 * For every sign ruled by pd's code, collects that sign's occupants, then adds navamsa
	 * occupants of those signs that were not already sign occupants, converted to navamsa objects.
	 */
	public static ArrayList<PlanetDegree> getDispositees(PlanetDegree pd,
			ArrayList<PlanetDegree> planets) {
		int[] signs = Computations.getSignsForRuler(pd.getName());
		ArrayList<PlanetDegree> natalDispositees = getSignOccupants(signs,
				planets);
		ArrayList<PlanetDegree> navamsaDispositees = getSignOccupantsThroughNavamsa(
				signs, planets);
		// eliminate planets already found as sign occupants
		Iterator<PlanetDegree> ite = navamsaDispositees.iterator();
		while (ite.hasNext()) {
			PlanetDegree plnt = ite.next();
			if (natalDispositees.contains(plnt)) {
				ite.remove();
			}
		}
		if (navamsaDispositees.size() > 0) {
			navamsaDispositees = convertToNavamsaObjects(navamsaDispositees);
		}
		natalDispositees.addAll(navamsaDispositees);
		return natalDispositees;
	}

	/**
	 * By default a navamsa occupant of the sign counts only when a non-house object also sits in
	 * that sign. With ALL_NVMSA_OCCUPANTS_IN_PFD on, every navamsa occupant counts; objects
	 * already found as sign occupants are then removed before conversion.
	 */
	public static ArrayList<PlanetDegree> getSignwiseDispositees(int sign,
			ArrayList<PlanetDegree> planets) {
		ArrayList<PlanetDegree> natalDispositees = getSignOccupants(sign,
				planets);
		ArrayList<PlanetDegree> navamsaDispositees = getNavamsaOccupantsFromOccSigns(
				sign, planets);
		if (NavamsaSettings.ALL_NVMSA_OCCUPANTS_IN_PFD.get()) {
			navamsaDispositees = getNavamsaOccupants(sign, planets);
		}
		// eliminate planets already found as sign occupants
		Iterator<PlanetDegree> ite = navamsaDispositees.iterator();
		while (ite.hasNext()) {
			PlanetDegree plnt = ite.next();
			if (natalDispositees.contains(plnt)) {
				ite.remove();
			}
		}
		if (navamsaDispositees.size() > 0) {
			navamsaDispositees = convertToNavamsaObjects(navamsaDispositees);
		}
		natalDispositees.addAll(navamsaDispositees);
		return natalDispositees;
	}

	/**
	 * One entry per sign ruled by pd's code, each holding that sign's dispositees; a code that
	 * rules no sign gives an empty map.
	 */
	public static HashMap<Integer, ArrayList<PlanetDegree>> getSignwiseDispositees(
			PlanetDegree pd, ArrayList<PlanetDegree> planets) {
		HashMap<Integer, ArrayList<PlanetDegree>> signwiseDispositees = new HashMap<Integer, ArrayList<PlanetDegree>>();
		int[] signs = Computations.getSignsForRuler(pd.getName());
		for (Integer i : signs) {
			signwiseDispositees.put(i, getSignwiseDispositees(i, planets));
		}
		return signwiseDispositees;
	}

	/**
	 * Removes each matched element from list2 as it is found and afterwards from list1, so both
	 * inputs are mutated. Example: list1 [a, a] and list2 [a] give intersection [a], list2 becomes
	 * empty and list1 keeps one a.
	 */
	public static ArrayList intersect(ArrayList list1, ArrayList list2) {
		ArrayList intersection = new ArrayList();
		for (int i = 0; i < list1.size(); i++) {
			Object obj = (Object) list1.get(i);
			if (list2.contains(obj)) {
				intersection.add(obj);
				list2.remove(obj);
			}
		}
		for (int i = 0; i < intersection.size(); i++) {
			list1.remove(intersection.get(i));
		}
		return intersection;
	}

	/**
	 * Returns a new list of list1's elements not contained in list2, keeping list1's order and its
	 * duplicates; neither input is changed.
	 */
	public static ArrayList subtract(ArrayList list1, ArrayList list2) {
		ArrayList subtraction = new ArrayList();
		for (int i = 0; i < list1.size(); i++) {
			Object obj = (Object) list1.get(i);
			if (!list2.contains(obj)) {
				subtraction.add(obj);
			}
		}
		return subtraction;
	}

	/**
	 * Maps dynamic values 0, 1 and 2 to 3, 4 and 5; any other value becomes -1.
	 */
	public static int getNavamsaDynamic(int dynamic) {
		switch (dynamic) {
		case 0:
			return 3;
		case 1:
			return 4;
		case 2:
			return 5;
		}
		return -1;
	}

	/**
	 * Builds a new object with the same code placed at 30 times its navamsa index, with the
	 * dynamic remapped by getNavamsaDynamic; the input is not changed.
	 */
	public static PlanetDegree convertToNavamsa(PlanetDegree pd) {
		return new PlanetDegree(pd.getName(),
				30.0 * Computations.getNavamsa(pd.getDegree()),
				getNavamsaDynamic(pd.getDynamic()));
	}

	public static ArrayList convertToNavamsaObjects(ArrayList plnts) {
		ArrayList converted = new ArrayList();
		for (int i = 0; i < plnts.size(); i++) {
			PlanetDegree pd = (PlanetDegree) plnts.get(i);
			converted.add(new PlanetDegree(pd.getName(),
					30.0 * Computations.getNavamsa(pd.getDegree()),
					getNavamsaDynamic(pd.getDynamic())));
		}
		return converted;
	}

	/**
	 * Each enabled flag in setting adds one kind of related object, and removeDuplicates at the
	 * end collapses objects reached through more than one flag. The ruler flags can add null when
	 * the ruler is not in planets.
	 */
	public static ArrayList getProfile(PlanetDegree pd,
			ProfileSetting setting, ArrayList planets) {
		ArrayList profile = new ArrayList();
		if (setting.ruler) {
			profile.add(getPlanet(Computations.getSignRuler(pd.getDegree()),
					planets));
		}
		if (setting.navamsaRuler) {
			profile.add(getPlanet(Computations.getNavamsaRuler(pd.getDegree()),
					planets));
		}
		// signOccupants excludes pd itself; navamsaOccupants matches navamsa to pd's navamsa;
		// ThruNavamsa matches others' navamsa to pd's sign; ThruSign matches others' sign to pd's
		// navamsa.
		if (setting.signOccupants) {
			profile.addAll(getSignOccupants(pd, planets));
		}
		if (setting.navamsaOccupants) {
			profile.addAll(getNavamsaOccupants(
					Computations.getNavamsa(pd.getDegree()), planets));
		}
		if (setting.signOccupantsThruNavamsa) {
			profile.addAll(getNavamsaOccupants(
					Computations.getSign(pd.getDegree()), planets));
		}
		if (setting.navamsaOccupantsThruSign) {
			profile.addAll(getSignOccupants(
					Computations.getNavamsa(pd.getDegree()), planets));
		}
		if (setting.navamsaOccupantsThruSign) {
			profile.addAll(getSignOccupants(
					Computations.getNavamsa(pd.getDegree()), planets));
		}
		if (setting.aspectors) {
			profile.addAll(Util.getAspectors(pd, planets, setting.orb));
		}
		Util.removeDuplicates(profile);
		return profile;
	}

	/**
	 * Collects objects linked to planet through a cross or navamsa match: their sign equals its
	 * navamsa, their navamsa equals its sign, or both navamsas agree. A plain same-sign match is
	 * not included here.
	 */
	public static ArrayList getPlanetAssociates(PlanetDegree planet,
			ArrayList planets) {
		int planetSign = Computations.getSign(planet.getDegree());
		int planetNavamsa = Computations.getNavamsa(planet.getDegree());
		ArrayList results = new ArrayList();
		for (int i = 0; i < planets.size(); i++) {
			PlanetDegree pd = (PlanetDegree) planets.get(i);
			// The object itself is skipped only when both dynamic and code agree, so the same code
			// at another dynamic can still be returned.
			if (planet.getDynamic() == pd.getDynamic()
					&& planet.getName() == pd.getName()) {
				continue;
			}
			int sign = Computations.getSign(pd.getDegree());
			if (sign == planetNavamsa) {
				results.add(pd);
			}
			int navamsa = Computations.getNavamsa(pd.getDegree());
			if (navamsa == planetSign) {
				results.add(pd);
			}
			if (navamsa == planetNavamsa) {
				results.add(pd);
			}
		}
		removeDuplicates(results);
		return results;
	}

	/**
	 * Gathers natal, progressed and transit objects linked to the natal and progressed houses by
	 * sign or navamsa, each list checked under its own ProfileSetting. Results are not
	 * deduplicated, so a natal object meeting both of its conditions is added twice.
	 */
	public static ArrayList getHouseAssociates(ProfileSetting natalSetting,
			ProfileSetting progressedSetting, ProfileSetting transitSetting,
			PlanetDegree natalHouse, PlanetDegree progHouse, ArrayList natals,
			ArrayList progressed, ArrayList transits) {
		ArrayList results = new ArrayList();
		int progHouseNavamsa = Computations.getNavamsa(progHouse.getDegree());
		int natalHouseSign = Computations.getSign(natalHouse.getDegree());
		int natalHouseNavamsa = Computations.getNavamsa(natalHouse.getDegree());
		for (int i = 0; i < natals.size(); i++) {
			PlanetDegree pd = (PlanetDegree) natals.get(i);
			int sign = Computations.getSign(pd.getDegree());
			if (natalSetting.navamsaOccupantsThruSign
					&& sign == progHouseNavamsa) {
				results.add(pd);
			}
			int navamsa = Computations.getNavamsa(pd.getDegree());
			if (natalSetting.navamsaOccupants) {
				if (navamsa == progHouseNavamsa) {
					results.add(pd);
				}
			}
		}
		// Each progressed object needs a natal object with the same code in natals, since its
		// navamsa is read from the getPlanet result without a null check.
		for (int i = 0; i < progressed.size(); i++) {
			PlanetDegree pd = (PlanetDegree) progressed.get(i);
			int sign = Computations.getSign(pd.getDegree());
			int navamsa = Computations.getNavamsa(pd.getDegree());
			// if independent planet check navamsa of natal planet also
			int natalNavamsa = Computations.getNavamsa(getPlanet(pd.getName(),
					natals).getDegree());
			// Codes above 4 whose progressed navamsa equals the natal navamsa are skipped, the
			// same split isProgressedPlanetIndependent uses. For the rest, only the first matching
			// branch adds the object.
			if (pd.getName() > 4 && navamsa == natalNavamsa) {
				continue;
			}
			if (progressedSetting.navamsaOccupantsThruSign
					&& sign == progHouseNavamsa) {
				results.add(pd);
			} else if (progressedSetting.signOccupantsThruNavamsa
					&& navamsa == natalHouseSign) {
				results.add(pd);
			} else if (progressedSetting.navamsaOccupants) {
				if (navamsa == natalHouseNavamsa) {
					results.add(pd);
				} else if (navamsa == progHouseNavamsa) {
					results.add(pd);
				}
			}
		}
		for (int i = 0; i < transits.size(); i++) {
			PlanetDegree pd = (PlanetDegree) transits.get(i);
			int sign = Computations.getSign(pd.getDegree());
			int navamsa = Computations.getNavamsa(pd.getDegree());
			// For transits, a sign match against either house navamsa adds the object and skips
			// the remaining checks through continue.
			if (transitSetting.navamsaOccupantsThruSign) {
				if (sign == progHouseNavamsa) {
					results.add(pd);
					continue;
				} else if (sign == natalHouseNavamsa) {
					results.add(pd);
					continue;
				}
			}
			if (transitSetting.signOccupantsThruNavamsa
					&& navamsa == natalHouseSign) {
				results.add(pd);
			} else if (transitSetting.navamsaOccupants) {
				if (navamsa == natalHouseNavamsa) {
					results.add(pd);
				} else if (navamsa == progHouseNavamsa) {
					results.add(pd);
				}
			}
		}
		return results;
	}

	/**
	 * True as soon as any object in planets1 shares a code with any object in planets2; either
	 * list empty gives false.
	 */
	public static boolean match(ArrayList planets1, ArrayList planets2) {
		// lazy matching of all the associates list
		for (int i = 0; i < planets1.size(); i++) {
			PlanetDegree pd = (PlanetDegree) planets1.get(i);
			for (int j = 0; j < planets2.size(); j++) {
				PlanetDegree pd2 = (PlanetDegree) planets2.get(j);
				if (pd.getName() == pd2.getName()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the object with the code from planets when present; otherwise searches the
	 * associates of each object in planets, trying natals, then progressed, then transits, and
	 * returns the first object with that code, or null.
	 */
	public static PlanetDegree match(int planet, ArrayList planets,
			ArrayList natals, ArrayList progressed, ArrayList transits) {
		PlanetDegree p = getPlanet(planet, planets);
		if (p != null) {
			return p;
		}
		for (int i = 0; i < planets.size(); i++) {
			PlanetDegree pd = (PlanetDegree) planets.get(i);
			PlanetDegree pp = getPlanet(planet, getPlanetAssociates(pd, natals));
			if (pp != null) {
				return pp;
			}
			pp = getPlanet(planet, getPlanetAssociates(pd, progressed));
			if (pp != null) {
				return pp;
			}
			pp = getPlanet(planet, getPlanetAssociates(pd, transits));
			if (pp != null) {
				return pp;
			}
		}
		return null;
	}

	/**
	 * Returns null when AspectFinder finds no aspect within the default orbs;
	 * computePlanetHouseRelations depends on that null.
	 */
	public static Aspect getAspect(PlanetDegree pd1, PlanetDegree pd2) {
		Aspect aspct = AspectFinder.findAspect(pd1, pd2, false, ASPECT_ORB,
				ASPECT_ORB_LUMINARIES);
		return aspct;
	}

	/**
	 * SIGN_RULER when pd1's code is among pd2's sign rulers, else NAVAMSA_RULER when it is among
	 * pd2's navamsa rulers, else null; the sign test wins when both hold.
	 */
	public static Relation isDispositor(PlanetDegree pd1, PlanetDegree pd2) {
		if (Util.getSignRulers(pd2).contains(pd1.getName())) {
			return Relation.SIGN_RULER;
		}
		if (Util.getNavamsaRulers(pd2).contains(pd1.getName())) {
			return Relation.NAVAMSA_RULER;
		}
		return null;
	}

	public static Relation isSignDispositor(PlanetDegree pd1, PlanetDegree pd2) {
		if (Util.getSignRulers(pd2).contains(pd1.getName())) {
			return Relation.SIGN_RULER;
		}
		return null;
	}

	public static Relation isNavamsaDispositor(PlanetDegree pd1,
			PlanetDegree pd2) {
		if (Util.getNavamsaRulers(pd2).contains(pd1.getName())) {
			return Relation.NAVAMSA_RULER;
		}
		return null;
	}

	/**
	 * The reverse test: pd2's code among pd1's rulers gives a dispositee relation, again
	 * preferring the sign over the navamsa.
	 */
	public static Relation isDispositee(PlanetDegree pd1, PlanetDegree pd2) {
		if (Util.getSignRulers(pd1).contains(pd2.getName())) {
			return Relation.DISPOSITEE_BY_SIGN;
		}
		if (Util.getNavamsaRulers(pd1).contains(pd2.getName())) {
			return Relation.DISPOSITEE_BY_NAVAMSA;
		}
		return null;
	}

	public static Relation isSignDispositee(PlanetDegree pd1, PlanetDegree pd2) {
		if (Util.getSignRulers(pd1).contains(pd2.getName())) {
			return Relation.DISPOSITEE_BY_SIGN;
		}
		return null;
	}

	public static Relation isNavamsaDispositee(PlanetDegree pd1,
			PlanetDegree pd2) {
		if (Util.getNavamsaRulers(pd1).contains(pd2.getName())) {
			return Relation.DISPOSITEE_BY_NAVAMSA;
		}
		return null;
	}

	/**
	 * Lists both objects in the form that makes them share a place, using navamsa objects for the
	 * navamsa side. Example: when pd1's sign equals pd2's navamsa, pd1 and pd2 moved to its
	 * navamsa are added; repeats across matches are removed by equals.
	 */
	public static ArrayList<PlanetDegree> findJoinedObjects(PlanetDegree pd1,
			PlanetDegree pd2) {
		ArrayList<PlanetDegree> joined = new ArrayList<PlanetDegree>();
		PlanetDegree pd1Nvmsa = convertToNavamsa(pd1);
		PlanetDegree pd2Nvmsa = convertToNavamsa(pd2);

		int sign_1 = Computations.getSign(pd1.getDegree());
		int sign_2 = Computations.getSign(pd2.getDegree());
		int nvmsa_1 = Computations.getNavamsa(pd1.getDegree());
		int nvmsa_2 = Computations.getNavamsa(pd2.getDegree());
		if (sign_1 == sign_2) {
			joined.add(pd1);
			joined.add(pd2);
		}
		if (sign_1 == nvmsa_2) {
			joined.add(pd1);
			joined.add(pd2Nvmsa);
		}
		if (nvmsa_1 == sign_2) {
			joined.add(pd1Nvmsa);
			joined.add(pd2);
		}
		if (nvmsa_1 == nvmsa_2) {
			joined.add(pd1Nvmsa);
			joined.add(pd2Nvmsa);
		}
		removeDuplicates(joined);
		return joined;
	}

	/**
	 * Returns the first match in the order sign-sign, sign-navamsa, navamsa-sign, navamsa-navamsa,
	 * or null; an object equal to the other by equals is never its own occupant.
	 */
	public static Relation isOccupant(PlanetDegree pd1, PlanetDegree pd2) {
		if (pd1.equals(pd2)) {
			return null;
		}
		int sign_1 = Computations.getSign(pd1.getDegree());
		int sign_2 = Computations.getSign(pd2.getDegree());
		int nvmsa_1 = Computations.getNavamsa(pd1.getDegree());
		int nvmsa_2 = Computations.getNavamsa(pd2.getDegree());
		if (sign_1 == sign_2) {
			return Relation.SIGN_SIGN_OCCUPANT;
		}
		if (sign_1 == nvmsa_2) {
			return Relation.SIGN_NAVAMSA_OCCUPANT;
		}
		if (nvmsa_1 == sign_2) {
			return Relation.NAVAMSA_SIGN_OCCUPANT;
		}
		if (nvmsa_1 == nvmsa_2) {
			return Relation.NAVAMSA_NAVAMSA_OCCUPANT;
		}
		return null;
	}

	/**
	 * A planet in the house's sign or in the sign of the house's navamsa qualifies directly. Note
	 * that here a planet sign equal to the house navamsa yields NAVAMSA_SIGN_OCCUPANT, while
	 * isOccupant gives SIGN_NAVAMSA_OCCUPANT for the same positions.
	 */
	public static Relation isHouseOccupantNoPureNvmsa(PlanetDegree pd1,
			PlanetDegree house, ArrayList<PlanetDegree> plnts) {
		if (pd1.equals(house)) {
			return null;
		}
		int planetSign = Computations.getSign(pd1.getDegree());
		int houseSign = Computations.getSign(house.getDegree());
		int planetNvmsa = Computations.getNavamsa(pd1.getDegree());
		int houseNvmsa = Computations.getNavamsa(house.getDegree());
		if (planetSign == houseSign) {
			return Relation.SIGN_SIGN_OCCUPANT;
		}
		if (planetSign == houseNvmsa) {
			return Relation.NAVAMSA_SIGN_OCCUPANT;
		}
		// A match through the planet's navamsa alone counts only if some object in plnts sits in
		// the sign with that navamsa index. pd1 itself can never satisfy this, because its sign
		// would equal its navamsa and an earlier check would already have returned.
		if (planetNvmsa == houseSign || planetNvmsa == houseNvmsa) {
			for (PlanetDegree plnt : plnts) {
				// check if occupying the signnavamsa by its other planets
				if (Computations.getSign(plnt.getDegree()) == planetNvmsa) {
					return Relation.SIGN_NAVAMSA_OCCUPANT;
				}
			}
		}
		return null;
	}

	/**
	 * Same order as isOccupant, except that a pure navamsa-navamsa match needs support from plnts.
	 */
	public static Relation isPlanetOccupantNoPureNvmsa(PlanetDegree pd1,
			PlanetDegree pd2, ArrayList<PlanetDegree> plnts) {
		if (pd1.equals(pd2)) {
			return null;
		}
		int sign_1 = Computations.getSign(pd1.getDegree());
		int sign_2 = Computations.getSign(pd2.getDegree());
		int nvmsa_1 = Computations.getNavamsa(pd1.getDegree());
		int nvmsa_2 = Computations.getNavamsa(pd2.getDegree());
		if (sign_1 == sign_2) {
			return Relation.SIGN_SIGN_OCCUPANT;
		}
		if (sign_1 == nvmsa_2) {
			return Relation.SIGN_NAVAMSA_OCCUPANT;
		}
		if ((nvmsa_1 == sign_2)) {
			return Relation.NAVAMSA_SIGN_OCCUPANT;
		}

		// Neither pd1 nor pd2 can supply the supporting object here, since either having its sign
		// equal to the shared navamsa is caught by an earlier return; a third object in plnts must
		// sit in that sign.
		if (nvmsa_1 == nvmsa_2) {
			// check if occupying the signnavamsa by its other planets
			for (PlanetDegree plnt : plnts) {
				if (Computations.getSign(plnt.getDegree()) == nvmsa_1) {
					return Relation.NAVAMSA_NAVAMSA_OCCUPANT;
				}
			}
		}

		return null;
	}

	/**
	 * Returns each planet taking part in any aspect between the two sets, once each, in order of
	 * first appearance.
	 */
	public static ArrayList getAspectingPlanets(ArrayList set1, ArrayList set2,
			double orb) {
		ArrayList asps = AspectFinder
				.findAspects(set1, set2, true, orb);
		ArrayList planets = new ArrayList();
		for (int i = 0; i < asps.size(); i++) {
			Aspect asp = (Aspect) asps.get(i);
			if (!planets.contains(asp.getPlanets().get(0))) {
				planets.add(asp.getPlanets().get(0));
			}
			if (!planets.contains(asp.getPlanets().get(1))) {
				planets.add(asp.getPlanets().get(1));
			}
		}
		return planets;
	}

	/**
	 * Single-set form: aspects found among the members of set1 themselves, reduced to unique
	 * participants.
	 */
	public static ArrayList getAspectingPlanets(ArrayList set1, double orb) {
		ArrayList asps = AspectFinder.findAspects(set1, orb);
		ArrayList planets = new ArrayList();
		for (int i = 0; i < asps.size(); i++) {
			Aspect asp = (Aspect) asps.get(i);
			if (!planets.contains(asp.getPlanets().get(0))) {
				planets.add(asp.getPlanets().get(0));
			}
			if (!planets.contains(asp.getPlanets().get(1))) {
				planets.add(asp.getPlanets().get(1));
			}
		}
		return planets;
	}

	/**
	 * True when the sizes match and every code in list1 occurs in list2; multiplicity is not
	 * checked, so [Sun, Sun] against [Sun, Moon] passes.
	 */
	public static boolean comparePlanetLists(ArrayList list1, ArrayList list2) {
		if (list1.size() != list2.size()) {
			return false;
		}
		for (int i = 0; i < list1.size(); i++) {
			PlanetDegree pd = (PlanetDegree) list1.get(i);
			boolean ok = false;
			for (int j = 0; j < list2.size(); j++) {
				PlanetDegree pd2 = (PlanetDegree) list2.get(j);
				if (pd2.getName() == pd.getName()) {
					ok = true;
					break;
				}
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps planet codes and house codes 201–212 to display strings; houses are wrapped in vertical
	 * bars, and any code not listed, such as 10, gives an empty string.
	 */
	public static String getPlanetName(int name) {
		String planName = "";
		switch (name) {
		case 0:
			planName = "A";
			break;
		case 1:
			planName = "B";
			break;
		case 2:
			planName = "C";
			break;
		case 3:
			planName = "D";
			break;
		case 4:
			planName = "E";
			break;
		case 5:
			planName = "F";
			break;
		case 6:
			planName = "G";
			break;
		case 7:
			planName = "H";
			break;
		case 8:
			planName = "I";
			break;
		case 9:
			planName = "J";
			break;
		case 11:
			planName = "L";
			break;
		case 12:
			planName = "M";
			break;
		case 201:
			planName = "|Asc|";
			break;
		case 202:
			planName = "|II|";
			break;
		case 203:
			planName = "|III|";
			break;
		case 204:
			planName = "|IV|";
			break;
		case 205:
			planName = "|V|";
			break;
		case 206:
			planName = "|VI|";
			break;
		case 207:
			planName = "|VII|";
			break;
		case 208:
			planName = "|VIII|";
			break;
		case 209:
			planName = "|IX|";
			break;
		case 210:
			planName = "|Mc|";
			break;
		case 211:
			planName = "|XI|";
			break;
		case 212:
			planName = "|XII|";
			break;
		case -99:
			planName = ";";
			break;
		}
		return planName;
	}

	/**
	 * Same table as getPlanetName(int), except houses 201–212 become the plain numbers 1 to 12.
	 */
	public static String getPlanetNameHouseAsInt(int name) {
		String planName = "";
		switch (name) {
		case 0:
			planName = "A";
			break;
		case 1:
			planName = "B";
			break;
		case 2:
			planName = "C";
			break;
		case 3:
			planName = "D";
			break;
		case 4:
			planName = "E";
			break;
		case 5:
			planName = "F";
			break;
		case 6:
			planName = "G";
			break;
		case 7:
			planName = "H";
			break;
		case 8:
			planName = "I";
			break;
		case 9:
			planName = "J";
			break;
		case 11:
			planName = "L";
			break;
		case 12:
			planName = "M";
			break;
		case 201:
			planName = "1";
			break;
		case 202:
			planName = "2";
			break;
		case 203:
			planName = "3";
			break;
		case 204:
			planName = "4";
			break;
		case 205:
			planName = "5";
			break;
		case 206:
			planName = "6";
			break;
		case 207:
			planName = "7";
			break;
		case 208:
			planName = "8";
			break;
		case 209:
			planName = "9";
			break;
		case 210:
			planName = "10";
			break;
		case 211:
			planName = "11";
			break;
		case 212:
			planName = "12";
			break;
		case -99:
			planName = ";";
			break;
		}
		return planName;
	}

	/**
	 * Maps the spellings in the planets array plus three more names to the same letters
	 * getPlanetName(int) gives for their codes; unknown names give "?".
	 */
	public static String getPlanetSymbol(String name) {
		if (name.equals("Sun")) {
			return "A";
		}
		if (name.equals("Moon")) {
			return "B";
		}
		if (name.equals("Mer")) {
			return "C";
		}
		if (name.equals("Ven")) {
			return "D";
		}
		if (name.equals("Mar")) {
			return "E";
		}
		if (name.equals("Jup")) {
			return "F";
		}
		if (name.equals("Sat")) {
			return "G";
		}
		if (name.equals("Ura")) {
			return "H";
		}
		if (name.equals("Nep")) {
			return "I";
		}
		if (name.equals("Pluto")) {
			return "J";
		}
		if (name.equals("Rahu")) {
			return "L";
		}
		if (name.equals("Ketu")) {
			return "M";
		}
		return "?";
	}

	/**
	 * Returns the code for a name, consistent with getPlanetSymbol and getPlanetName(int); unknown
	 * names give -1.
	 */
	public static int getPlanetNameForStr(String name) {
		if (name.equals("Sun")) {
			return 0;
		}
		if (name.equals("Moon")) {
			return 1;
		}
		if (name.equals("Mer")) {
			return 2;
		}
		if (name.equals("Ven")) {
			return 3;
		}
		if (name.equals("Mar")) {
			return 4;
		}
		if (name.equals("Jup")) {
			return 5;
		}
		if (name.equals("Sat")) {
			return 6;
		}
		if (name.equals("Ura")) {
			return 7;
		}
		if (name.equals("Nep")) {
			return 8;
		}
		if (name.equals("Pluto")) {
			return 9;
		}
		if (name.equals("Rahu")) {
			return 11;
		}
		if (name.equals("Ketu")) {
			return 12;
		}
		return -1;
	}

	/**
	 * Sign indices 0 to 11 map to the letters a to l; anything else gives an empty string.
	 */
	public static String getSignName(int name) {
		String signSymbol = "";
		switch (name) {
		case 0:
			signSymbol = "a";
			break;
		case 1:
			signSymbol = "b";
			break;
		case 2:
			signSymbol = "c";
			break;
		case 3:
			signSymbol = "d";
			break;
		case 4:
			signSymbol = "e";
			break;
		case 5:
			signSymbol = "f";
			break;
		case 6:
			signSymbol = "g";
			break;
		case 7:
			signSymbol = "h";
			break;
		case 8:
			signSymbol = "i";
			break;
		case 9:
			signSymbol = "j";
			break;
		case 10:
			signSymbol = "k";
			break;
		case 11:
			signSymbol = "l";
			break;
		}
		return signSymbol;
	}

	/**
	 * Inverse of getSignName; characters outside a to l give -1.
	 */
	public static int getSignForSymbol(char symbol) {
		int sign = -1;
		switch (symbol) {
		case 'a':
			sign = 0;
			break;
		case 'b':
			sign = 1;
			break;
		case 'c':
			sign = 2;
			break;
		case 'd':
			sign = 3;
			break;
		case 'e':
			sign = 4;
			break;
		case 'f':
			sign = 5;
			break;
		case 'g':
			sign = 6;
			break;
		case 'h':
			sign = 7;
			break;
		case 'i':
			sign = 8;
			break;
		case 'j':
			sign = 9;
			break;
		case 'k':
			sign = 10;
			break;
		case 'l':
			sign = 11;
			break;
		}
		return sign;
	}

	public static String getHouseName(int name) {
		String houseName = "";
		switch (name) {
		case 201:
			houseName = "Asc";
			break;
		case 202:
			houseName = "II";
			break;
		case 203:
			houseName = "III";
			break;
		case 204:
			houseName = "IV";
			break;
		case 205:
			houseName = "V";
			break;
		case 206:
			houseName = "VI";
			break;
		case 207:
			houseName = "VII";
			break;
		case 208:
			houseName = "VIII";
			break;
		case 209:
			houseName = "IX";
			break;
		case 210:
			houseName = "Mc";
			break;
		case 211:
			houseName = "XI";
			break;
		case 212:
			houseName = "XII";
			break;
		}
		return houseName;
	}

	public static int getHouseName(String name) {
		if (name.equalsIgnoreCase("Asc") || name.equalsIgnoreCase("I")) {
			return 201;
		} else if (name.equalsIgnoreCase("II")) {
			return 202;
		} else if (name.equalsIgnoreCase("III")) {
			return 203;
		} else if (name.equalsIgnoreCase("IV")) {
			return 204;
		} else if (name.equalsIgnoreCase("V")) {
			return 205;
		} else if (name.equalsIgnoreCase("VI")) {
			return 206;
		} else if (name.equalsIgnoreCase("VII")) {
			return 207;
		} else if (name.equalsIgnoreCase("VIII")) {
			return 208;
		} else if (name.equalsIgnoreCase("IX")) {
			return 209;
		} else if (name.equalsIgnoreCase("MC") || name.equalsIgnoreCase("X")) {
			return 210;
		} else if (name.equalsIgnoreCase("XI")) {
			return 211;
		} else if (name.equalsIgnoreCase("XII")) {
			return 212;
		}
		return -1;
	}

	/**
	 * Aspect codes map to display strings, with 29 and codes outside the table giving "?". Several
	 * codes share a string, for example 12, 13 and 22 all give "%".
	 */
	public static String getAspectName(int name) {
		String aspName = "?";
		switch (name) {
		case 1:
			aspName = "-!";
			break;
		case 2:
			aspName = "!-";
			break;
		case 3:
			aspName = "-%";
			break;
		case 4:
			aspName = "%-";
			break;
		case 5:
			aspName = "-#";
			break;
		case 6:
			aspName = "#-";
			break;
		case 7:
			aspName = "-$";
			break;
		case 8:
			aspName = "$-";
			break;
		case 9:
			aspName = "-\"";
			break;
		case 10:
			aspName = "\"-";
			break;
		case 11:
			aspName = "!";
			break;
		case 12:
		case 13:
		case 22:
			aspName = "%";
			break;
		case 14:
		case 15:
		case 21:
			aspName = "#";
			break;
		case 16:
		case 17:
		case 20:
			aspName = "$";
			break;
		case 18:
			aspName = "\"";
			break;
		case 19:
			aspName = "|";
			break;
		case 23:
			aspName = "->>";
			break;
		case 24:
			aspName = "->";
			break;
		case 25:
			aspName = "r";
			break;
		case 26:
			aspName = "|D|";
			break;
		case 27:
			aspName = "|=>|";
			break;
		case 28:
			aspName = "|<=>|";
			break;
		case 30:
			aspName = "|::|";
			break;
		case 31:
			aspName = "|:|";
			break;
		}
		return aspName;
	}

	/**
	 * Like getAspectName but the paired codes 1–10 lose their direction marker, so 1 and 2 both
	 * give "!"; code 19 gives "-" here instead of "|".
	 */
	public static String getPlainAspectName(int name) {
		String aspName = "?";
		switch (name) {
		case 1:
		case 2:
			aspName = "!";
			break;
		case 3:
		case 4:
			aspName = "%";
			break;
		case 5:
		case 6:
			aspName = "#";
			break;
		case 7:
		case 8:
			aspName = "$";
			break;
		case 9:
		case 10:
			aspName = "\"";
			break;
		case 11:
			aspName = "!";
			break;
		case 12:
		case 13:
		case 22:
			aspName = "%";
			break;
		case 14:
		case 15:
		case 21:
			aspName = "#";
			break;
		case 16:
		case 17:
		case 20:
			aspName = "$";
			break;
		case 18:
			aspName = "\"";
			break;
		case 19:
			aspName = "-";
			break;
		case 23:
			aspName = "->>";
			break;
		case 24:
			aspName = "->";
			break;
		case 25:
			aspName = "r";
			break;
		case 26:
			aspName = "|D|";
			break;
		case 27:
			aspName = "|=>|";
			break;
		case 28:
			aspName = "|<=>|";
			break;
		case 30:
			aspName = "|::|";
			break;
		case 31:
			aspName = "|:|";
			break;
		}
		return aspName;
	}

	/**
	 * Inverse of getPlanetName(int) for planet letters only; the checks are independent ifs, but
	 * at most one can match, and house strings give -1.
	 */
	public static int getPlanetName(String name) {
		int planName = -1;
		if (name.equals("A")) {
			planName = 0;
		}
		if (name.equals("B")) {
			planName = 1;
		}
		if (name.equals("C")) {
			planName = 2;
		}
		if (name.equals("D")) {
			planName = 3;
		}
		if (name.equals("E")) {
			planName = 4;
		}
		if (name.equals("F")) {
			planName = 5;
		}
		if (name.equals("G")) {
			planName = 6;
		}
		if (name.equals("H")) {
			planName = 7;
		}
		if (name.equals("I")) {
			planName = 8;
		}
		if (name.equals("J")) {
			planName = 9;
		}
		if (name.equals("L")) {
			planName = 11;
		}
		if (name.equals("M")) {
			planName = 12;
		}

		return planName;
	}

	/**
	 * Chooses by substring of the relation's name, checking OCCUPANT first, then RULER, then
	 * ASPECT; any other relation returns its own name, and a null relation fails on toString.
	 */
	public static String getSymbolForRelation(Relation r) {
		if (r.toString().contains("OCCUPANT")) {
			return "!";
		} else if (r.toString().contains("RULER")) {
			return "-";
		} else if (r.toString().contains("ASPECT")) {
			return ">";
		}
		return r.toString();
	}

	/**
	 * Keeps codes in allPlanets for the relation passes and stores clones of codes 11 and 12
	 * separately on the result. Both passes get a null completed-aspect map, so completed
	 * aspectors are computed from the positions.
	 */
	public static ProfileData computeProfileData(ArrayList<PlanetDegree> houses,
			ArrayList<PlanetDegree> planets) {
		ArrayList<PlanetDegree> plnts = new ArrayList<PlanetDegree>();
		PlanetDegree rahu = null;
		PlanetDegree ketu = null;
		for (PlanetDegree pd : planets) {
			if (allPlanets.contains(pd.getName())) {
				plnts.add(pd);
			} else if (pd.getName() == 11) {
				rahu = (PlanetDegree) pd.clone();
			} else if (pd.getName() == 12) {
				ketu = (PlanetDegree) pd.clone();
			}
		}

		ProfileData pfd = new ProfileData(houses, plnts);
		pfd.rahu = rahu;
		pfd.ketu = ketu;

		pfd = computePlanetHouseRelations(pfd, houses, plnts, null);
		pfd = computePlanetPlanetRelations(pfd, plnts, plnts, null);

		return pfd;
	}

	/**
	 * Each event is offered to the later ones in list order and stops at its first successful
	 * link, so an event links forward at most once from its own turn.
	 */
	public static void linkProgressedEvents(List<Event> events) {
		for (int i=0;i<events.size();i++) {
			for (int j=i+1;j<events.size();j++) {
				Event e1 = events.get(i);
				Event e2 = events.get(j);
				if(e1.link(e2)) {
					break;
				}
			}
		}
	}

	/**
	 * Prints positions, houses and completed aspectors for one fixed moment and fixed coordinates,
	 * using the house system currently selected in DataEntryPanel.
	 */
	public static void main2(String[] args) {
		Calendar cal = GregorianCalendar.getInstance();
		cal.set(Calendar.YEAR, 1976);
		cal.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 18);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 45);
		cal.set(Calendar.SECOND, 0);
		ArrayList planets = Computations.computeAllPlanets(cal);
		ArrayList houses = Computations.computeAllHouses(cal, 81.20,
				17.00, DataEntryPanel.SELECTED_HOUSE_SYSTEM);
		System.out.println(planets);
		System.out.println(houses);

		ArrayList<PlanetDegree> plnts = new ArrayList<PlanetDegree>();
		for (Object obj : planets) {
			if (allPlanets.contains(((PlanetDegree) obj).getName()))
				plnts.add((PlanetDegree) obj);
		}
		for (int j = 0; j < houses.size(); j++) {
			PlanetDegree pd1 = (PlanetDegree) houses.get(j);
			System.out.println(pd1 + "     "
					+ getCompletedAspectorsFromAll(pd1, plnts));
		}
	}

	/**
	 * Keeps objects whose own code equals the ruler code of the sign they sit in.
	 */
	public static Collection<? extends PlanetDegree> getOwnSignOccupants(
			ArrayList<PlanetDegree> planets) {
		ArrayList<PlanetDegree> ownSignOccupants = new ArrayList<PlanetDegree>();
		for (PlanetDegree pd : planets) {
			if (pd.getName() == Computations.getSignRuler(pd.getDegree())) {
				ownSignOccupants.add(pd);
			}
		}
		return ownSignOccupants;
	}

	/**
	 * For every planet-house pair, records aspect, exact aspect, ruler and occupant relations;
	 * then per house adds last and completed aspectors. ProfileData must already hold a list for
	 * each house key, because every map lookup is followed directly by add.
	 */
	public static ProfileData computePlanetHouseRelations(ProfileData pfd,
			ArrayList<PlanetDegree> houses, ArrayList<PlanetDegree> plnts,
			HashMap<PlanetDegree, ArrayList<PlanetDegree>> completedProgAspects) {
		for (int i = 0; i < plnts.size(); i++) {
			for (int j = 0; j < houses.size(); j++) {
				PlanetDegree planet = plnts.get(i);
				PlanetDegree house = houses.get(j);
				Aspect aspct = getAspect(planet, house);
				if (aspct != null) {
					PlanetWithRelations pwr1 = new PlanetWithRelations();
					pwr1.planet = planet;
					pwr1.relations.add(Relation.ASPECTOR);
					pfd.houseVsAspectorsMap.get(house).add(pwr1);
					double orb = aspct.getOrb();
					// An orb between 0 and EXACT_ASP_ORB inclusive adds a second entry to the
					// exact-aspector map, on top of the plain ASPECTOR entry.
					if (orb >= 0.0 && orb <= EXACT_ASP_ORB) {
						PlanetWithRelations pwr2 = new PlanetWithRelations();
						pwr2.planet = planet;
						pwr2.relations.add(Relation.EXACT_ASPECTOR);
						pfd.houseVsExactAspectorMap.get(house).add(pwr2);
					}
				}
				// All four tests run with the planet first; any that hold are gathered into one
				// entry, so a planet appears once per house in the rulers map with each relation
				// it has.
				Relation signdisptr = isSignDispositor(planet, house);
				Relation signdispte = isSignDispositee(planet, house);
				Relation navamsadisptr = isNavamsaDispositor(planet, house);
				Relation navamsadispte = isNavamsaDispositee(planet, house);
				if (signdisptr != null || signdispte != null
						|| navamsadisptr != null || navamsadispte != null) {
					PlanetWithRelations pwr1 = new PlanetWithRelations();
					pwr1.planet = planet;
					if (signdisptr != null) {
						pwr1.relations.add(signdisptr);
					}
					if (signdispte != null) {
						pwr1.relations.add(signdispte);
					}
					if (navamsadisptr != null) {
						pwr1.relations.add(navamsadisptr);
					}
					if (navamsadispte != null) {
						pwr1.relations.add(navamsadispte);
					}
					pfd.houseVsRulersMap.get(house).add(pwr1);
				}

				// By default a pure navamsa match needs another object in plnts to sit in that
				// sign; the setting switches to isOccupant, which accepts pure navamsa matches.
				Relation oc = isHouseOccupantNoPureNvmsa(planet, house, plnts);
				if (NavamsaSettings.ALL_NVMSA_OCCUPANTS_IN_PFD.get()) {
					// consider also pure navamsa relation as Occupant
					oc = Util.isOccupant(planet, house);
				}
				if (oc != null) {
					PlanetWithRelations pwr1 = new PlanetWithRelations();
					pwr1.planet = planet;
					pwr1.relations.add(oc);
					pfd.houseVsOccupantsMap.get(house).add(pwr1);
				}

			}
		}

		// Last aspectors are always computed from positions. Completed aspectors come from
		// completedProgAspects when it has the house as a key and are computed otherwise.
		for (int j = 0; j < houses.size(); j++) {
			PlanetDegree pd1 = (PlanetDegree) houses.get(j);

			ArrayList<PlanetDegree> lal = getLastAspectorFromAll(pd1, plnts);
			for (PlanetDegree l : lal) {
				PlanetWithRelations pwr1 = new PlanetWithRelations();
				pwr1.planet = l;
				pwr1.relations.add(Relation.LAST_ASPECTOR);
				pfd.houseVsLastAspectorMap.get(pd1).add(pwr1);
			}

			ArrayList<PlanetDegree> lal1 = null;
			if (completedProgAspects != null && completedProgAspects.containsKey(pd1)) {
				lal1 = completedProgAspects.get(pd1);
			} else {
				lal1 = getCompletedAspectorsFromAll(pd1, plnts);
			}
			for (PlanetDegree l : lal1) {
				PlanetWithRelations pwr1 = new PlanetWithRelations();
				pwr1.planet = l;
				pwr1.relations.add(Relation.COMPLETED_ASPECTOR);
				// An entry is skipped when an equal one, as judged by PlanetWithRelations.equals,
				// is already listed, since cross passes can reach the same house more than once.
				if (!pfd.houseVsCompletedAspectorMap.get(pd1).contains(pwr1))
					pfd.houseVsCompletedAspectorMap.get(pd1).add(pwr1);
				
			}
		}

		return pfd;

	}

	/**
	 * Builds one ProfileData over natal and progressed points together, then runs the passes in a
	 * set order: natal-natal, then progressed-progressed, then the two house cross passes, then
	 * progressed against natal.
	 */
	public static ProfileData computeProgressedProfileData(
			ArrayList<PlanetDegree> houses, ArrayList<PlanetDegree> planets,
			ArrayList<PlanetDegree> progHouses,
			ArrayList<PlanetDegree> progPlanets,
			HashMap<PlanetDegree, ArrayList<PlanetDegree>> completedProgAspects) {

		ArrayList<PlanetDegree> plnts = new ArrayList<PlanetDegree>();
		for (PlanetDegree pd : planets) {
			if (allPlanets.contains(pd.getName())) {
				plnts.add(pd);
			}
		}

		ArrayList<PlanetDegree> progPlnts = new ArrayList<PlanetDegree>();
		for (PlanetDegree pd : progPlanets) {
			if (allPlanets.contains(pd.getName())) {
				progPlnts.add(pd);
			}
		}
		//initial computation of data between natal houses and natal points
		ArrayList<PlanetDegree> allhouses = new ArrayList<PlanetDegree>();
		allhouses.addAll(houses);
		allhouses.addAll(progHouses);
		ArrayList<PlanetDegree> allplanets = new ArrayList<PlanetDegree>();
		allplanets.addAll(plnts);
		allplanets.addAll(progPlnts);
		// The completed lists are made symmetric right after the natal planet-planet pass and
		// before any progressed pass, so only the natal relations are normalised.
		ProfileData pfd = new ProfileData(allhouses, allplanets);
		//1.1. compute, planet-house relations
		pfd = computePlanetHouseRelations(pfd, houses, plnts, null);
		//1.2. compute natal relations of planets, planet-planet
		pfd = computePlanetPlanetRelations(pfd, plnts, plnts, null);
		//ensure the consistency of completed data between planet-planet
		normalizeCompletedAspectors(pfd, plnts);

		//2. compute planet-House, progressed 
		pfd = computePlanetHouseRelations(pfd, progHouses, progPlnts,
				completedProgAspects);
		//3. compute planet-Planet relations among progressed planets
		pfd = computePlanetPlanetRelations(pfd, progPlnts, progPlnts,
				completedProgAspects);
		//4. compute planet-House, cross 
		pfd = computePlanetHouseRelations(pfd, progHouses, plnts,
				completedProgAspects);
		//4. compute planet-House, cross 
		pfd = computePlanetHouseRelations(pfd, houses, progPlnts,
				completedProgAspects);
		//5. compute progressed planet - natal planet
		pfd = computePlanetPlanetRelations(pfd, progPlnts, plnts,
				completedProgAspects);

		return pfd;

	}

	/**
	 * Adds pd to the completed list of each of its own completed aspectors when missing. Each
	 * aspector's object must be a key of planetVsCompletedAspectorMap, since its list is used
	 * without a null check.
	 */
	private static void normalizeCompletedAspectors(ProfileData pfd,
			ArrayList<PlanetDegree> plnts) {
		for (PlanetDegree pd : plnts) {
			// (1) get the aspectors for a given planet pd
			ArrayList<PlanetWithRelations> aspectors = pfd.planetVsCompletedAspectorMap
					.get(pd);
			for (PlanetWithRelations aspector : aspectors) {
				ArrayList<PlanetWithRelations> aspectors2 = pfd.planetVsCompletedAspectorMap
						.get(aspector.planet);
				boolean isPresent = false;
				for (PlanetWithRelations aspector2 : aspectors2) {
					if (aspector2.planet.equals(pd)) {
						isPresent = true;
						break;
					}
				}
				if (!isPresent) {
					PlanetWithRelations pwr = new PlanetWithRelations();
					pwr.planet = pd;
					pwr.relations.add(Relation.COMPLETED_ASPECTOR);
					aspectors2.add(pwr);
				}
			}
		}
	}

	/**
	 * First loop: every pair from plnts1 × plnts2, including an object paired with itself when the
	 * lists overlap, gets ruler, dispositor, dispositee and occupant entries. Second loop: last,
	 * plain, exact and completed aspectors for each planet of plnts1 against the other planets of
	 * plnts2.
	 */
	public static ProfileData computePlanetPlanetRelations(ProfileData pfd,
			ArrayList<PlanetDegree> plnts1, ArrayList<PlanetDegree> plnts2,
			HashMap<PlanetDegree, ArrayList<PlanetDegree>> completedProgAspects) {
		for (int i = 0; i < plnts1.size(); i++) {
			for (int j = 0; j < plnts2.size(); j++) {
				PlanetDegree dispositor = plnts1.get(i);
				PlanetDegree dispositee = plnts2.get(j);

				Relation signdisptr = isSignDispositor(dispositor, dispositee);
				Relation signdispte = isSignDispositee(dispositor, dispositee);
				Relation navamsadisptr = isNavamsaDispositor(dispositor,
						dispositee);
				Relation navamsadispte = isNavamsaDispositee(dispositor,
						dispositee);
				// populate both dispositor and dispositee for any relations
				if (signdisptr != null || signdispte != null
						|| navamsadisptr != null || navamsadispte != null) {
					// update dispositor
					ArrayList<PlanetWithRelations> c = pfd.planetVsAllRulersMap
							.get(dispositor);
					if (!ProfileData.getPlanetsList(c).contains(dispositee)) {
						PlanetWithRelations pwr = new PlanetWithRelations();
						pwr.planet = dispositee;
						if (signdisptr != null) {
							pwr.relations.add(signdisptr);
						}
						if (signdispte != null) {
							pwr.relations.add(signdispte);
						}
						if (navamsadisptr != null) {
							pwr.relations.add(navamsadisptr);
						}
						if (navamsadispte != null) {
							pwr.relations.add(navamsadispte);
						}
						c.add(pwr);
					}
					// update dispositee
					ArrayList<PlanetWithRelations> c2 = pfd.planetVsAllRulersMap
							.get(dispositee);
					if (!ProfileData.getPlanetsList(c2).contains(dispositor)) {
						PlanetWithRelations pwr = new PlanetWithRelations();
						pwr.planet = dispositor;
						if (signdisptr != null) {
							pwr.relations.add(signdisptr);
						}
						if (signdispte != null) {
							pwr.relations.add(signdispte);
						}
						if (navamsadisptr != null) {
							pwr.relations.add(navamsadisptr);
						}
						if (navamsadispte != null) {
							pwr.relations.add(navamsadispte);
						}
						c2.add(pwr);
					}
				}
				// planetVsDispositorsMap.get(X) collects the planets that rule X; entries are
				// added without a presence check, unlike the other maps filled here.
				Relation signdsptr1 = isSignDispositor(dispositor, dispositee);
				Relation navamsadsptr1 = isNavamsaDispositor(dispositor,
						dispositee);
				if (signdsptr1 != null || navamsadsptr1 != null) {
					ArrayList<PlanetWithRelations> c = pfd.planetVsDispositorsMap
							.get(dispositee);
					PlanetWithRelations pwr = new PlanetWithRelations();
					pwr.planet = dispositor;
					if (signdsptr1 != null) {
						pwr.relations.add(signdsptr1);
					}
					if (navamsadsptr1 != null) {
						pwr.relations.add(navamsadsptr1);
					}
					c.add(pwr);
				}
				// planetVsDispositeesMap.get(X) collects the planets that X rules, because
				// dispositee here means X's code is among the other planet's rulers.
				Relation signdsptr2 = isSignDispositee(dispositor, dispositee);
				Relation navamsadsptr2 = isNavamsaDispositee(dispositor,
						dispositee);
				if (signdsptr2 != null || navamsadsptr2 != null) {
					ArrayList<PlanetWithRelations> c = pfd.planetVsDispositeesMap
							.get(dispositee);
					if (!ProfileData.getPlanetsList(c).contains(dispositor)) {
						PlanetWithRelations pwr = new PlanetWithRelations();
						pwr.planet = dispositor;
						if (signdsptr2 != null) {
							pwr.relations.add(signdsptr2);
						}
						if (navamsadsptr2 != null) {
							pwr.relations.add(navamsadsptr2);
						}
						c.add(pwr);
					}
				}

				// The occupant relation is stored in both directions, each skipped when that
				// object is already listed; plnts1 supplies the supporting objects for pure
				// navamsa matches.
				Relation oc2 = Util.isPlanetOccupantNoPureNvmsa(dispositor, dispositee, plnts1);
				if (NavamsaSettings.ALL_NVMSA_OCCUPANTS_IN_PFD.get()) {
					// consider also pure navamsa relation as Occupant
					oc2 = Util.isOccupant(dispositor, dispositee);
				}
				if (oc2 != null) {
					ArrayList<PlanetWithRelations> c1 = pfd.planetVsOccupantsMap
							.get(dispositor);
					if (!ProfileData.getPlanetsList(c1).contains(dispositee)) {
						PlanetWithRelations pwr = new PlanetWithRelations();
						pwr.planet = dispositee;
						pwr.relations.add(oc2);
						c1.add(pwr);
					}

					ArrayList<PlanetWithRelations> c2 = pfd.planetVsOccupantsMap
							.get(dispositee);
					if (!ProfileData.getPlanetsList(c2).contains(dispositor)) {
						PlanetWithRelations pwr = new PlanetWithRelations();
						pwr.planet = dispositor;
						pwr.relations.add(oc2);
						c2.add(pwr);
					}
				}

			}
		}

		for (int i = 0; i < plnts1.size(); i++) {
			PlanetDegree pd1 = plnts1.get(i);

			// A copy of plnts2 without the first entry equal to pd1; getSlowerPlanets reads its
			// first element, so plnts2 must hold at least one other planet.
			ArrayList<PlanetDegree> remainingPlanets = new ArrayList<PlanetDegree>();
			remainingPlanets.addAll(plnts2);
			remainingPlanets.remove(pd1);

			ArrayList<PlanetDegree> pdList = null;
			pdList = Util.getLastAspectorFromAll(pd1,
					getSlowerPlanets(pd1, remainingPlanets));

			for (PlanetDegree pd : pdList) {
				PlanetWithRelations pwr = new PlanetWithRelations();
				pwr.planet = pd;
				pwr.relations.add(Relation.LAST_ASPECTOR);
				pfd.planetVsLastAspectorMap.get(pd1).add(pwr);
			}

			ArrayList<PlanetDegree> pdList3 = Util.getAspectors(pd1,
					remainingPlanets);

			for (PlanetDegree pd : pdList3) {
				PlanetWithRelations pwr = new PlanetWithRelations();
				pwr.planet = pd;
				pwr.relations.add(Relation.ASPECTOR);
				pfd.planetVsAspectorsMap.get(pd1).add(pwr);
				
				// A throwaway Aspect with code 1 holding both planets supplies the orb used for
				// the exact-aspect test.
				Aspect asp = new Aspect(1);
				asp.addPlanet(pd);
				asp.addPlanet(pd1);
				double orb = asp.getOrb();
				if (orb >= 0.0 && orb <= EXACT_ASP_ORB) {
					PlanetWithRelations pwr1 = new PlanetWithRelations();
					pwr1.planet = pd;
					pwr1.relations.add(Relation.EXACT_ASPECTOR);
					pfd.planetVsExactAspectorMap.get(pd1).add(pwr1);
				}

			}

			ArrayList<PlanetDegree> pdList2 = null;
			// A supplied completed list for pd1 is used as is; otherwise completed aspectors are
			// computed among the slower remaining planets only.
			if (completedProgAspects != null && completedProgAspects.containsKey(pd1)) {
				pdList2 = completedProgAspects.get(pd1);
			}
			else {
				pdList2 = Util.getCompletedAspectorsFromAll(pd1,
						getSlowerPlanets(pd1, remainingPlanets));
			}
			for (PlanetDegree pd : pdList2) {
				PlanetWithRelations pwr = new PlanetWithRelations();
				pwr.planet = pd;
				pwr.relations.add(Relation.COMPLETED_ASPECTOR);
				if (!pfd.planetVsCompletedAspectorMap.get(pd1).contains(pwr))
					pfd.planetVsCompletedAspectorMap.get(pd1).add(pwr);
				
			}

		}
		return pfd;
	}

	/**
	 * Codes 0 to 4 are always independent; higher codes are independent only when the progressed
	 * navamsa differs from the natal one.
	 */
	public static boolean isProgressedPlanetIndependent(PlanetDegree natal,
			PlanetDegree progressed) {
		if (natal.getName() <= 4) {
			return true;
		}
		if (Computations.getNavamsa(natal.getDegree()) != Computations
				.getNavamsa(progressed.getDegree())) {
			return true;
		}
		return false;
	}

	/**
	 * Pairs natal and progressed planets by list position, so both lists must be in the same
	 * order; a size mismatch makes it do nothing. Flags are only ever cleared to false here, never
	 * set back to true.
	 */
	public static void setProgressedPlanetsIndependentStatus(
			ArrayList<PlanetDegree> planets, ArrayList<PlanetDegree> progPlanets) {
		if (planets.size() != progPlanets.size()) {
			return;
		}
		for (int i = 0; i < planets.size(); i++) {
			PlanetDegree progPlanet = progPlanets.get(i);
			if (!isProgressedPlanetIndependent(planets.get(i), progPlanet)) {
				progPlanet.setProgressedPlanetIndependent(false);
			}
		}
	}

	/**
	 * Delegates directly to computeProfileData with the natal houses and planets.
	 */
	public static ProfileData computeOrLoadProfileData(String personName,
			ArrayList<PlanetDegree> natalHouses,
			ArrayList<PlanetDegree> natalPlanets) {
		ProfileData profileData = null;
		profileData = computeProfileData(natalHouses, natalPlanets);
		return profileData;
	}

	/**
	 * Runs the single-planet overload against progHouse for each planet that is a key of
	 * planetVsDispositorsMap.
	 */
	private static void computeProgHouseIngressRelations(ProfileData pfd,
			PlanetDegree progHouse, ArrayList<PlanetDegree> progPlanets) {
		for (PlanetDegree planet : pfd.planetVsDispositorsMap.keySet()) {
			computeProgHouseIngressRelations(pfd, progHouse, planet);
		}
		for (PlanetDegree planet : pfd.planetVsDispositorsMap.keySet()) {
			computeProgHouseIngressRelations(pfd, progHouse, planet);
		}
	}

	/**
	 * Ruler and occupant relations are turned into their progressed form through getProgressed and
	 * filed under the house in pfd whose code equals progHouse's, so pfd must hold a house with
	 * that code.
	 */
	private static void computeProgHouseIngressRelations(ProfileData pfd,
			PlanetDegree progHouse, PlanetDegree planet) {

		// is ruler and is dispositee
		Relation signdisptr = isSignDispositor(planet, progHouse);
		Relation signdispte = isSignDispositee(planet, progHouse);
		Relation navamsadisptr = isNavamsaDispositor(planet, progHouse);
		Relation navamsadispte = isNavamsaDispositee(planet, progHouse);
		if (signdisptr != null || signdispte != null || navamsadisptr != null
				|| navamsadispte != null) {
			PlanetWithRelations pwr1 = new PlanetWithRelations();
			pwr1.planet = planet;
			if (signdisptr != null) {
				pwr1.relations.add(signdisptr.getProgressed());
			}
			if (signdispte != null) {
				pwr1.relations.add(signdispte.getProgressed());
			}
			if (navamsadisptr != null) {
				pwr1.relations.add(navamsadisptr.getProgressed());
			}
			if (navamsadispte != null) {
				pwr1.relations.add(navamsadispte.getProgressed());
			}
			pfd.houseVsRulersMap.get(
					pfd.getHouseByName(progHouse.getName())).add(pwr1);
		}

		// Uses isOccupant, so pure navamsa matches count here without the support check used in
		// the main passes.
		Relation oc = isOccupant(planet, progHouse);
		if (oc != null) {
			PlanetWithRelations pwrh1 = new PlanetWithRelations();
			pwrh1.planet = planet;
			pwrh1.relations.add(oc.getProgressed());

			pfd.houseVsOccupantsMap.get(
					pfd.getHouseByName(progHouse.getName())).add(pwrh1);

		}
	}

	/**
	 * Checks progPlanet against natal planets, progressed planets, natal houses and progressed
	 * houses in that order; in the house calls progPlanet takes the planet argument and each house
	 * the house argument.
	 */
	private static void computeProgPlanetIngressRelations(ProfileData pfd,
			PlanetDegree progPlanet, ArrayList<PlanetDegree> progPlanets,
			ArrayList<PlanetDegree> progHouses) {

		// against natal planets
		for (PlanetDegree planet : pfd.planetVsDispositorsMap.keySet()) {
			computeProgPlanetIngressRelations(pfd, progPlanet, planet);

		}
		// against progressed planets
		for (PlanetDegree planet : progPlanets) {
			computeProgPlanetIngressRelations(pfd, progPlanet, planet);
		}

		// against natal houses
		for (PlanetDegree house : pfd.houseVsRulersMap.keySet()) {
			computeProgHouseIngressRelations(pfd, house, progPlanet);
		}

		// against progressed houses
		for (PlanetDegree progHouse : progHouses) {
			computeProgHouseIngressRelations(pfd, progHouse, progPlanet);
		}
	}

	/**
	 * otherPlanet is treated as the dispositor and progPlanet as the dispositee. Map keys and
	 * stored entries are looked up by code through getPlanetByName, so they resolve to whichever
	 * object pfd holds for that code.
	 */
	private static void computeProgPlanetIngressRelations(ProfileData pfd,
			PlanetDegree progPlanet, PlanetDegree otherPlanet) {
		// is ruler and is dispositee
		PlanetDegree dispositor = otherPlanet;
		PlanetDegree dispositee = progPlanet;
		Relation signdisptr = isSignDispositor(dispositor, dispositee);
		Relation signdispte = isSignDispositee(dispositor, dispositee);
		Relation navamsadisptr = isNavamsaDispositor(dispositor, dispositee);
		Relation navamsadispte = isNavamsaDispositee(dispositor, dispositee);
		Relation signdsptr1 = isSignDispositor(dispositor, dispositee);
		Relation navamsadsptr1 = isNavamsaDispositor(dispositor, dispositee);
		if (signdsptr1 != null || navamsadsptr1 != null) {
			ArrayList<PlanetWithRelations> c = pfd.planetVsDispositorsMap
					.get(pfd.getPlanetByName(dispositee.getName()));
			if (!ProfileData.getPlanetsList(c).contains(dispositee)) {
				PlanetWithRelations pwr = new PlanetWithRelations();
				pwr.planet = pfd.getPlanetByName(dispositor.getName());
				if (signdsptr1 != null) {
					pwr.relations.add(signdsptr1.getProgressed());
				}
				if (navamsadsptr1 != null) {
					pwr.relations.add(navamsadsptr1.getProgressed());
				}
				c.add(pwr);
			}
		}

		Relation signdsptr2 = isSignDispositee(dispositor, dispositee);
		Relation navamsadsptr2 = isNavamsaDispositee(dispositor, dispositee);
		if (signdsptr2 != null || navamsadsptr2 != null) {
			ArrayList<PlanetWithRelations> c = pfd.planetVsDispositeesMap
					.get(pfd.getPlanetByName(dispositee.getName()));
			if (!ProfileData.getPlanetsList(c).contains(dispositor)) {
				PlanetWithRelations pwr = new PlanetWithRelations();
				pwr.planet = pfd.getPlanetByName(dispositor.getName());
				if (signdsptr2 != null) {
					pwr.relations.add(signdsptr2.getProgressed());
				}
				if (navamsadsptr2 != null) {
					pwr.relations.add(navamsadsptr2.getProgressed());
				}
				c.add(pwr);
			}
		}

		Relation oc2 = Util.isOccupant(dispositor, dispositee);
		if (oc2 != null) {
			ArrayList<PlanetWithRelations> c1 = pfd.planetVsOccupantsMap
					.get(pfd.getPlanetByName(dispositor.getName()));
			if (!ProfileData.getPlanetsList(c1).contains(dispositee)) {
				PlanetWithRelations pwr = new PlanetWithRelations();
				pwr.planet = pfd.getPlanetByName(dispositee.getName());
				pwr.relations.add(oc2.getProgressed());
				c1.add(pwr);
			}

			ArrayList<PlanetWithRelations> c2 = pfd.planetVsOccupantsMap
					.get(pfd.getPlanetByName(dispositee.getName()));
			if (!ProfileData.getPlanetsList(c2).contains(dispositor)) {
				PlanetWithRelations pwr = new PlanetWithRelations();
				pwr.planet = pfd.getPlanetByName(dispositor.getName());
				pwr.relations.add(oc2.getProgressed());
				c2.add(pwr);
			}
		}
	}

	/**
	 * Shared by both toDateString overloads; SimpleDateFormat keeps mutable state, so these
	 * methods must not run on several threads at once.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	static int count;

	/**
	 * Formats as four-digit year, month, day, then 24-hour time to the second; a null argument
	 * gives null.
	 */
	public static String toDateString(Calendar cal) {
		if (cal != null) {
			return format.format(cal.getTime(), new StringBuffer(),
					new FieldPosition(0)).toString();
		}
		return null;
	}

	public static String toDateString(Date cal) {
		if (cal != null) {
			return format.format(cal, new StringBuffer(), new FieldPosition(0))
					.toString();
		}
		return null;
	}

	/**
	 * The start object is nudged in its direction of travel and the end object against it,
	 * choosing up or down by the retrograde flag; both are mutated in place, and equal degrees
	 * leave them unchanged.
	 */
	public static void adjustNavamsaIngress(EventInterval ei) {
		if (ei.pd1.getDegree() == ei.pd2.getDegree()) {
			return;
		}
		if (!ei.pd1.isRetrograde()) {
			ei.pd1.setDegree(upAdjustNvmsaDegree(ei.pd1.getDegree()));
		} else {
			ei.pd1.setDegree(downAdjustNvmsaDegree(ei.pd1.getDegree()));
		}
		if (!ei.pd2.isRetrograde()) {
			ei.pd2.setDegree(downAdjustNvmsaDegree(ei.pd2.getDegree()));
		} else {
			ei.pd2.setDegree(upAdjustNvmsaDegree(ei.pd2.getDegree()));
		}
	}

	public static void adjustSignIngress(EventInterval ei) {
		if (ei.pd1.getDegree() == ei.pd2.getDegree()) {
			return;
		}
		if (!ei.pd1.isRetrograde()) {
			ei.pd1.setDegree(upAdjustSignDegree(ei.pd1.getDegree()));
		} else {
			ei.pd1.setDegree(downAdjustSignDegree(ei.pd1.getDegree()));
		}
		if (!ei.pd2.isRetrograde()) {
			ei.pd2.setDegree(downAdjustSignDegree(ei.pd2.getDegree()));
		} else {
			ei.pd2.setDegree(upAdjustSignDegree(ei.pd2.getDegree()));
		}
	}

	/**
	 * Within each 10° block the windows sit just below 3°20', 6°40' and 10°00', the multiples of
	 * 30/9 degrees. Example: 13.3 gives deg 3 and 18 minutes, inside 15–19, so 0.1 is added and
	 * the result 13.4 (13°24') lies past the boundary.
	 */
	public static double upAdjustNvmsaDegree(double degree) {
		// nudge forward just before a navamsa boundary
		int deg = (int) degree % 10;
		if (deg == 3 || deg == 6 || deg == 9) {
			// Minutes are truncated, not rounded, from the fractional part of the degree.
			int minutes = (int) ((degree - (int) degree) * 60.0);
			if (deg == 3 && minutes >= 15 && minutes <= 20 - 1) {
				degree += 0.1;
			}
			if (deg == 6 && minutes >= 35 && minutes <= 40 - 1) {
				degree += 0.1;
			}
			if (deg == 9 && minutes >= 55) {
				degree += 0.1;
			}
		}
		return Computations.convertToCorrectDegree(degree);
	}

	/**
	 * Mirror of upAdjustNvmsaDegree for the first minutes after each boundary. Example: 23.35
	 * gives deg 3 and 21 minutes, inside 20–25, so 0.1 is taken off and 23.25 (23°15') lies before
	 * 23°20'.
	 */
	public static double downAdjustNvmsaDegree(double degree) {
		// nudge backward just after a navamsa boundary
		int minutes = (int) ((degree - (int) degree) * 60.0);
		int deg = (int) degree % 10;
		if (deg == 0 || deg == 3 || deg == 6) {
			if (deg == 3 && minutes > 19 && minutes <= 25) {
				degree -= 0.1;
			}
			if (deg == 6 && minutes > 39 && minutes <= 45) {
				degree -= 0.1;
			}
			if (deg == 0 && minutes >= 0 && minutes <= 5) {
				degree -= 0.1;
			}
		}
		return Computations.convertToCorrectDegree(degree);
	}

	/**
	 * Only the last five minutes of a sign move forward. Example: 59.95 gives deg 29 and 57
	 * minutes, so the result is 60.05.
	 */
	public static double upAdjustSignDegree(double degree) {
		// nudge forward just before a sign boundary
		int deg = (int) degree % 30;
		if (deg == 29) {
			int minutes = (int) ((degree - (int) degree) * 60.0);
			if (minutes >= 55) {
				degree += 0.1;
			}
		}
		return Computations.convertToCorrectDegree(degree);
	}

	/**
	 * Only the first five minutes of a sign move back. Example: 30.05 gives deg 0 and 3 minutes,
	 * so the result is 29.95.
	 */
	public static double downAdjustSignDegree(double degree) {
		// nudge backward just after a sign boundary
		int minutes = (int) ((degree - (int) degree) * 60.0);
		int deg = (int) degree % 30;
		if (deg == 0) {
			if (minutes >= 0 && minutes <= 5) {
				degree -= 0.1;
			}
		}
		return Computations.convertToCorrectDegree(degree);
	}

	/**
	 * Depth-first walk up the dispositor graph that builds space-separated name paths and records
	 * a path when it returns to planet or repeats a name. Recursion happens only while every name
	 * on the path is distinct, so depth is bounded by the number of distinct names.
	 */
	public static void findConvergence(Integer planet,
			List<Integer> dispositors, String path, List<String> paths,
			HashMultimap<Integer, Integer> planetVsDispositorsMap) {
		boolean found = false;
		// iterate the dispositors
		for (int i = 0; i < dispositors.size(); i++) {
			int dispositor = dispositors.get(i);
			found = false;
			String dispositorStr = PlanetDegree.getPlanetNameString(dispositor);
			// Later siblings reuse the same path string, so the name appended for the previous
			// sibling is cut off before this one is added.
			if (i > 0 && path.length() > 3 && path.split(" ").length >= i) {
				// drop the previous sibling from the path before adding this one
				path = path.substring(0, path.lastIndexOf(" "));
			}
			path = path + " " + dispositorStr;
			// Both operands are Integer objects, so this comparison is by reference.
			if (planet == dispositors.get(i)) {
				// the path converges back on the planet
				paths.add(path);
				found = true;
			} else {
				// a duplicate planet in the path indicates a cycle
				String[] arr = path.split(" ");
				HashSet<String> set = new HashSet<String>(Arrays.asList(arr));
				// More tokens than distinct tokens means the newly added name already occurs
				// earlier in the path.
				if (arr.length > set.size()) {
					paths.add(path);
					found = true;
				}
			}
			if (found) {
				continue;
			} else {

				List<Integer> newDisps = new ArrayList<Integer>();
				// The next level is the dispositor's own dispositors; a planet with none gets an
				// empty list and the branch ends without recording anything.
				for (int plnt : planetVsDispositorsMap.get(dispositor)) {
					newDisps.add(plnt);
				}

				findConvergence(planet, newDisps, path, paths,
						planetVsDispositorsMap);
			}
		}
	}

	/**
	 * For each code in allPlanets, prints every dispositor, planet, dispositee chain built from
	 * the two multimaps; a planet missing from either map prints nothing.
	 */
	public static void find3Levels(
			HashMultimap<Integer, Integer> planetVsDispositorsMap,
			HashMultimap<Integer, Integer> planetsVsDispositeesMap) {
		Set<Integer> eliminateDups = new LinkedHashSet<Integer>();
		for (int plnt : Util.allPlanets) {
			Set<Integer> dispositors = planetVsDispositorsMap.get(plnt);
			Set<Integer> dispositees = planetsVsDispositeesMap.get(plnt);
			for (int dispositor : dispositors) {
				for (int dispositee : dispositees) {
					eliminateDups.add(dispositor);
					eliminateDups.add(plnt);
					eliminateDups.add(dispositee);
					// The LinkedHashSet removes repeated codes, so fewer than three means a planet
					// appears in its own chain. With the sample data in main, code 2 is both its
					// own dispositor and dispositee and prints a single name.
					if (eliminateDups.size() == 3) {
						System.out.println(PlanetDegree
								.getPlanetNameString(dispositor)
								+ " "
								+ PlanetDegree.getPlanetNameString(plnt)
								+ " "
								+ PlanetDegree.getPlanetNameString(dispositee));
					} else {
						for (int p : eliminateDups) {
							System.out.print(PlanetDegree
									.getPlanetNameString(p) + " ");
						}
						System.out.println();
					}

					eliminateDups.clear();
				}
			}
		}
	}

	/**
	 * Sample multimaps for find3Levels; code 0, with dispositor 5 and dispositees 6 and 8, prints
	 * two chains in the set's iteration order.
	 */
	public static void main(String[] args) {
		HashMultimap<Integer, Integer> planetsVsDispositors = HashMultimap
				.create();
		planetsVsDispositors.put(0, 5);
		planetsVsDispositors.put(1, 5);
		planetsVsDispositors.put(1, 4);
		planetsVsDispositors.put(1, 8);
		planetsVsDispositors.put(2, 6);
		planetsVsDispositors.put(2, 2);
		planetsVsDispositors.put(3, 6);
		planetsVsDispositors.put(3, 7);
		planetsVsDispositors.put(4, 3);
		planetsVsDispositors.put(4, 5);
		planetsVsDispositors.put(5, 1);
		planetsVsDispositors.put(5, 3);
		planetsVsDispositors.put(6, 0);
		planetsVsDispositors.put(7, 4);
		planetsVsDispositors.put(7, 3);
		planetsVsDispositors.put(8, 0);
		planetsVsDispositors.put(8, 5);
		HashMultimap<Integer, Integer> planetsVsDispositees = HashMultimap
				.create();
		planetsVsDispositees.put(0, 6);
		planetsVsDispositees.put(0, 8);
		planetsVsDispositees.put(1, 5);
		planetsVsDispositees.put(2, 2);
		planetsVsDispositees.put(3, 5);
		planetsVsDispositees.put(3, 4);
		planetsVsDispositees.put(3, 7);
		planetsVsDispositees.put(4, 1);
		planetsVsDispositees.put(4, 7);
		planetsVsDispositees.put(5, 0);
		planetsVsDispositees.put(5, 1);
		planetsVsDispositees.put(5, 4);
		planetsVsDispositees.put(5, 8);
		planetsVsDispositees.put(6, 2);
		planetsVsDispositees.put(6, 3);
		planetsVsDispositees.put(7, 3);
		planetsVsDispositees.put(8, 1);
		find3Levels(planetsVsDispositors, planetsVsDispositees);
	}
}
