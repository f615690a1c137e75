/*
 * Holds, for one chart, the relations between each house or planet and the other bodies, as lists
 * of PlanetWithRelations keyed by PlanetDegree. Queries are answered either from those lists or
 * from degree arithmetic in Computations. The constructor fixes the key sets, and callers then
 * fill the lists, with getAppropriateMap choosing which map a relation belongs in. clearProgressed
 * strips progressed entries so that the same object can take a new set of progressed relations.
 * Query methods take integer body names, resolve them with getHouseByName or getPlanetByName, and
 * then read the aspector, occupant, ruler, dispositor or dispositee lists, while several checks
 * also consult the static aspect multimaps in AspectFinder. computeTriples combines all of these
 * into Triple objects.
 */
package telbetor.analyse;

import telbetor.AspectFinder;
import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.gui.eventstable.Event;
import telbetor.gui.featurestable.NatalFeatureItem;
import telbetor.gui.featurestable.Triple;

import com.google.common.collect.HashMultimap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Every house map shares one key set and every planet map shares another, both set in the
 * constructor. Most methods look up one map by a key taken from another, so a key missing from any
 * one map makes get return null there.
 */
public class ProfileData {
	/**
	 * Set to 100000 here and again in the constructor; no method of this class reads or changes it
	 * afterwards.
	 */
	public int counter = 100000;
	/**
	 * Six house maps, each keyed by the house PlanetDegree objects passed to the constructor. The
	 * key set of houseVsRulersMap is the one other methods iterate as the list of houses. Its
	 * lists hold plain, sign and navamsa rulers alike, because getAppropriateMap sends all three
	 * there.
	 */
	public LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>> houseVsRulersMap = new LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>>();
	public LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>> houseVsAspectorsMap = new LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>>();
	public LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>> houseVsOccupantsMap = new LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>>();
	public LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>> houseVsLastAspectorMap = new LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>>();
	public LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>> houseVsCompletedAspectorMap = new LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>>();
	public LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>> houseVsExactAspectorMap = new LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>>();

	/**
	 * planetVsAllRulersMap receives Relation.RULER, while planetVsDispositorsMap receives sign and
	 * navamsa rulers. The key set of the dispositors map serves as the planet list in getPlanets,
	 * getPlanetByName, isSignOccupied and computeTriples.
	 */
	public LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>> planetVsAllRulersMap = new LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>>();
	public LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>> planetVsDispositorsMap = new LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>>();
	public LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>> planetVsDispositeesMap = new LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>>();
	public LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>> planetVsAspectorsMap = new LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>>();
	public LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>> planetVsOccupantsMap = new LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>>();
	public LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>> planetVsLastAspectorMap = new LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>>();
	public LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>> planetVsCompletedAspectorMap = new LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>>();
	public LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>> planetVsExactAspectorMap = new LinkedHashMap<PlanetDegree, ArrayList<PlanetWithRelations>>();

	/**
	 * Returned by getPlanetByName for names 11 and 12 when those names are not keys of the planet
	 * maps. They stay null unless a caller assigns them.
	 */
	public PlanetDegree rahu;
	public PlanetDegree ketu;

	/**
	 * Gives each house an empty list in all six house maps and each planet an empty list in all
	 * eight planet maps. Keys keep the order of the input lists because the maps are
	 * LinkedHashMaps. A key that appears twice keeps its first position and just gets a fresh
	 * empty list. An empty houses or planets list leaves the matching maps empty, and lookups by
	 * name then return null.
	 */
	public ProfileData(final ArrayList<PlanetDegree> houses, final ArrayList<PlanetDegree> planets) {
		this.counter = 100000;
		for (final PlanetDegree pd : houses) {
			this.houseVsRulersMap.put(pd, new ArrayList<PlanetWithRelations>());
			this.houseVsAspectorsMap.put(pd, new ArrayList<PlanetWithRelations>());
			this.houseVsOccupantsMap.put(pd, new ArrayList<PlanetWithRelations>());
			this.houseVsLastAspectorMap.put(pd, new ArrayList<PlanetWithRelations>());
			this.houseVsCompletedAspectorMap.put(pd, new ArrayList<PlanetWithRelations>());
			this.houseVsExactAspectorMap.put(pd, new ArrayList<PlanetWithRelations>());
		}
		for (final PlanetDegree pd : planets) {
			this.planetVsAllRulersMap.put(pd, new ArrayList<PlanetWithRelations>());
			this.planetVsDispositorsMap.put(pd, new ArrayList<PlanetWithRelations>());
			this.planetVsDispositeesMap.put(pd, new ArrayList<PlanetWithRelations>());
			this.planetVsAspectorsMap.put(pd, new ArrayList<PlanetWithRelations>());
			this.planetVsOccupantsMap.put(pd, new ArrayList<PlanetWithRelations>());
			this.planetVsLastAspectorMap.put(pd, new ArrayList<PlanetWithRelations>());
			this.planetVsCompletedAspectorMap.put(pd, new ArrayList<PlanetWithRelations>());
			this.planetVsExactAspectorMap.put(pd, new ArrayList<PlanetWithRelations>());
		}
	}

	/**
	 * Uses the keys of houseVsRulersMap for all house maps and the keys of planetVsDispositorsMap
	 * for all planet maps. This relies on the constructor having given every map the same keys; a
	 * map lacking one of them would pass null to the list overload.
	 */
	public void clearProgressed() {
		for (final PlanetDegree pd : this.houseVsRulersMap.keySet()) {
			this.clearProgressed(this.houseVsRulersMap.get(pd));
			this.clearProgressed(this.houseVsAspectorsMap.get(pd));
			this.clearProgressed(this.houseVsOccupantsMap.get(pd));
			this.clearProgressed(this.houseVsLastAspectorMap.get(pd));
			this.clearProgressed(this.houseVsCompletedAspectorMap.get(pd));
			this.clearProgressed(this.houseVsExactAspectorMap.get(pd));
		}
		for (final PlanetDegree pd : this.planetVsDispositorsMap.keySet()) {
			this.clearProgressed(this.planetVsAllRulersMap.get(pd));
			this.clearProgressed(this.planetVsDispositorsMap.get(pd));
			this.clearProgressed(this.planetVsDispositeesMap.get(pd));
			this.clearProgressed(this.planetVsAspectorsMap.get(pd));
			this.clearProgressed(this.planetVsOccupantsMap.get(pd));
			this.clearProgressed(this.planetVsLastAspectorMap.get(pd));
			this.clearProgressed(this.planetVsCompletedAspectorMap.get(pd));
			this.clearProgressed(this.planetVsExactAspectorMap.get(pd));
		}
	}

	/**
	 * Removes entries through the iterators, which is what lets them go during the loop without a
	 * ConcurrentModificationException. An entry whose own planet is progressed goes at once.
	 * Otherwise only its progressed relations go, and the entry goes too when none remain.
	 * Example: an entry with a progressed and a natal relation keeps the natal one and stays, but
	 * with only the progressed one it is dropped.
	 */
	public void clearProgressed(final ArrayList<PlanetWithRelations> relationsList) {
		final Iterator<PlanetWithRelations> ite = relationsList.iterator();
		while (ite.hasNext()) {
			final PlanetWithRelations pwr = ite.next();
			if (pwr.planet.isProgressed()) {
				ite.remove();
			} else {
				final Iterator<Relation> relationIte = pwr.relations.iterator();
				while (relationIte.hasNext()) {
					final Relation r = relationIte.next();
					if (r.isProgressed()) {
						relationIte.remove();
					}
				}
				if (pwr.relations.size() == 0) {
					ite.remove();
				}
			}
		}
	}

	/**
	 * The approaching aspectors are derived from the house's aspector list less its
	 * completed-aspector list, through Util.subtract. Both lists are the live map values, so the
	 * house must be a key of both maps.
	 */
	public ArrayList<PlanetWithRelations> getApproachingAspectorsForHouse(final PlanetDegree house) {
		final ArrayList<PlanetWithRelations> aspectorsWithRelations = this.houseVsAspectorsMap.get(house);
		final ArrayList<PlanetWithRelations> completedAspectorsWithRelations = this.houseVsCompletedAspectorMap
				.get(house);
		return Util.subtract(aspectorsWithRelations, completedAspectorsWithRelations);
	}

	/**
	 * Same derivation as for houses, using the planet's aspector and completed-aspector lists.
	 */
	public ArrayList<PlanetWithRelations> getApproachingAspectorsForPlanet(final PlanetDegree planet) {
		final ArrayList<PlanetWithRelations> aspectorsWithRelations = this.planetVsAspectorsMap.get(planet);
		final ArrayList<PlanetWithRelations> completedAspectorsWithRelations = this.planetVsCompletedAspectorMap
				.get(planet);
		return Util.subtract(aspectorsWithRelations, completedAspectorsWithRelations);
	}

	/**
	 * Gathers planets from the aspector, last-aspector, occupant and all-rulers lists in that
	 * order, then passes the list to Util.removeDuplicates before returning it. The argument must
	 * be a planet key, or a get returns null.
	 */
	public ArrayList<PlanetDegree> getPlanetsFromPlanetProfileData(final PlanetDegree planet) {
		final ArrayList<PlanetDegree> planets = new ArrayList<PlanetDegree>();
		for (final PlanetWithRelations pwr : this.planetVsAspectorsMap.get(planet)) {
			planets.add(pwr.planet);
		}
		for (final PlanetWithRelations pwr : this.planetVsLastAspectorMap.get(planet)) {
			planets.add(pwr.planet);
		}
		for (final PlanetWithRelations pwr : this.planetVsOccupantsMap.get(planet)) {
			planets.add(pwr.planet);
		}
		for (final PlanetWithRelations pwr : this.planetVsAllRulersMap.get(planet)) {
			planets.add(pwr.planet);
		}
		Util.removeDuplicates(planets);
		return planets;
	}

	/**
	 * The parameter is a house key despite its name. The lists read are the house aspectors, last
	 * aspectors, occupants and rulers, in that order.
	 */
	public ArrayList<PlanetDegree> getPlanetsFromHouseProfileData(final PlanetDegree planet) {
		final ArrayList<PlanetDegree> planets = new ArrayList<PlanetDegree>();
		for (final PlanetWithRelations pwr : this.houseVsAspectorsMap.get(planet)) {
			planets.add(pwr.planet);
		}
		for (final PlanetWithRelations pwr : this.houseVsLastAspectorMap.get(planet)) {
			planets.add(pwr.planet);
		}
		for (final PlanetWithRelations pwr : this.houseVsOccupantsMap.get(planet)) {
			planets.add(pwr.planet);
		}
		for (final PlanetWithRelations pwr : this.houseVsRulersMap.get(planet)) {
			planets.add(pwr.planet);
		}
		Util.removeDuplicates(planets);
		return planets;
	}

	/**
	 * Prints the house maps first and then the planet maps, one line per key and relation kind.
	 * The exact-aspector maps are not printed, and the planet maps are printed in a different
	 * order from the house maps.
	 */
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		for (final PlanetDegree pd : this.houseVsRulersMap.keySet()) {
			sb.append(pd).append(" Rulers: ").append(this.houseVsRulersMap.get(pd)).append("\n");
		}
		for (final PlanetDegree pd : this.houseVsOccupantsMap.keySet()) {
			sb.append(pd).append(" Occupants: ").append(this.houseVsOccupantsMap.get(pd)).append("\n");
		}
		for (final PlanetDegree pd : this.houseVsAspectorsMap.keySet()) {
			sb.append(pd).append(" Aspectors: ").append(this.houseVsAspectorsMap.get(pd)).append("\n");
		}
		for (final PlanetDegree pd : this.houseVsCompletedAspectorMap.keySet()) {
			sb.append(pd).append(" Completed Aspectors: ").append(this.houseVsCompletedAspectorMap.get(pd))
					.append("\n");
		}
		for (final PlanetDegree pd : this.houseVsLastAspectorMap.keySet()) {
			sb.append(pd).append(" Last Aspectors: ").append(this.houseVsLastAspectorMap.get(pd)).append("\n");
		}

		for (final PlanetDegree pd : this.planetVsAllRulersMap.keySet()) {
			sb.append(pd).append(" Rulers: ").append(this.planetVsAllRulersMap.get(pd)).append("\n");
		}
		for (final PlanetDegree pd : this.planetVsOccupantsMap.keySet()) {
			sb.append(pd).append(" Occupants: ").append(this.planetVsOccupantsMap.get(pd)).append("\n");
		}

		for (final PlanetDegree pd : this.planetVsAspectorsMap.keySet()) {
			sb.append(pd).append(" Aspectors: ").append(this.planetVsAspectorsMap.get(pd)).append("\n");
		}
		for (final PlanetDegree pd : this.planetVsCompletedAspectorMap.keySet()) {
			sb.append(pd).append(" Completed Aspectors: ").append(this.planetVsCompletedAspectorMap.get(pd))
					.append("\n");
		}
		for (final PlanetDegree pd : this.planetVsLastAspectorMap.keySet()) {
			sb.append(pd).append(" Last Aspectors: ").append(this.planetVsLastAspectorMap.get(pd)).append("\n");
		}
		for (final PlanetDegree pd : this.planetVsDispositeesMap.keySet()) {
			sb.append(pd).append(" Dispositees: ").append(this.planetVsDispositeesMap.get(pd)).append("\n");
		}
		for (final PlanetDegree pd : this.planetVsDispositorsMap.keySet()) {
			sb.append(pd).append(" Dispositors: ").append(this.planetVsDispositorsMap.get(pd)).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Dispatches on PlanetDegree.isHouse. House names search only the house keys, and all other
	 * names go through getPlanetByName with its rahu/ketu fallback and error output.
	 */
	public PlanetDegree getByName(final int name) {
		if (PlanetDegree.isHouse(name)) {
			return this.getHouseByName(name);
		}
		return this.getPlanetByName(name);
	}

	/**
	 * Linear search of the house keys by name; the first match wins, and null means no house has
	 * that name.
	 */
	public PlanetDegree getHouseByName(final int name) {
		for (final PlanetDegree pd : this.houseVsRulersMap.keySet()) {
			if (pd.getName() == name) {
				return pd;
			}
		}
		return null;
	}

	/**
	 * Same search over a caller-supplied list, which the signJoin overloads use for progressed
	 * houses.
	 */
	public PlanetDegree getHouseByName(final int name, final ArrayList<PlanetDegree> houses) {
		for (final PlanetDegree pd : houses) {
			if (pd.getName() == name) {
				return pd;
			}
		}
		return null;
	}

	/**
	 * Searches the planet keys first, then falls back to the rahu and ketu fields for 11 and 12,
	 * even when those fields are null. Any other miss prints the name, the whole dispositors map
	 * and a stack trace before returning null. Callers that dereference the result therefore fail
	 * right after that output.
	 */
	public PlanetDegree getPlanetByName(final int name) {
		for (final PlanetDegree pd : this.planetVsDispositorsMap.keySet()) {
			if (pd.getName() == name) {
				return pd;
			}
		}
		if (name == 11) {
			return this.rahu;
		} else if (name == 12) {
			return this.ketu;
		}
		System.err.println("Cannot find planet by name " + name);
		System.out.println(this.planetVsDispositorsMap);
		Thread.dumpStack();
		return null;
	}

	/**
	 * Static, so it can be used without an instance; it gives null rather than logging when
	 * nothing matches.
	 */
	public static PlanetDegree getPlanetByName(final int name, final ArrayList<PlanetDegree> planets) {
		for (final PlanetDegree pd : planets) {
			if (pd.getName() == name) {
				return pd;
			}
		}
		return null;
	}

	/**
	 * Keeps the list order and any repeats.
	 */
	public static ArrayList<PlanetDegree> getPlanetsList(final ArrayList<PlanetWithRelations> list) {
		final ArrayList<PlanetDegree> newList = new ArrayList<PlanetDegree>();
		for (final PlanetWithRelations pwr : list) {
			newList.add(pwr.planet);
		}
		return newList;
	}

	/**
	 * Planets come first, then houses. Both helpers build new lists, so the addAll does not touch
	 * the maps.
	 */
	public ArrayList<PlanetDegree> getPlanetsAndHouses() {
		final ArrayList<PlanetDegree> newList = this.getPlanets();
		newList.addAll(this.getHouses());
		return newList;
	}

	public ArrayList<PlanetDegree> getPlanets() {
		final ArrayList<PlanetDegree> newList = new ArrayList<PlanetDegree>();
		for (final PlanetDegree pd : this.planetVsDispositorsMap.keySet()) {
			newList.add(pd);
		}
		return newList;
	}

	public ArrayList<PlanetDegree> getHouses() {
		final ArrayList<PlanetDegree> newList = new ArrayList<PlanetDegree>();
		for (final PlanetDegree pd : this.houseVsRulersMap.keySet()) {
			newList.add(pd);
		}
		return newList;
	}

	/**
	 * Compares with PlanetDegree.equals, unlike the name-based lookups above; the first match
	 * wins.
	 */
	public static PlanetWithRelations getPlanetWithRelationsFromList(final ArrayList<PlanetWithRelations> list,
			final PlanetDegree plnt) {
		for (final PlanetWithRelations pwr : list) {
			if (pwr.planet.equals(plnt)) {
				return pwr;
			}
		}
		return null;
	}

	/**
	 * Builds the text of one SQL INSERT per relation of pwr, all sharing the same column prefix
	 * for the two bodies. The prefix holds quoted name strings, degrees, N-type flags, quoted
	 * dynamics, house flags and progressed-independence flags, and the relation text is the last
	 * quoted value. A null entry fails the instanceof check and is skipped, and an entry with no
	 * relations gives an empty list.
	 */
	private ArrayList<String> getValuesStrings(final PlanetDegree pd, final PlanetWithRelations pwr) {
		final ArrayList<String> valuesList = new ArrayList<String>();
		final String stmtStr = "insert into PROFILE_DATA (P1, P2 , P1_DEGREE, P2_DEGREE , P1_IS_NVMSA, P2_IS_NVMSA, P1_DYNAMIC, P2_DYNAMIC,P1_IS_H,P2_IS_H,  P1_PROG_INDEPENDENT, P2_PROG_INDEPENDENT,  RELATION) values (";
		final StringBuffer sbf = new StringBuffer(stmtStr);
		sbf.append("'").append(PlanetDegree.getPlanetNameString(pd.getName())).append("'").append(",");// PLANET
		// 1
		sbf.append("'").append(PlanetDegree.getPlanetNameString(pwr.planet.getName())).append("'").append(",");// PLANET
		// 2
		sbf.append(pd.getDegree()).append(",");// DEGREE 1
		sbf.append(pwr.planet.getDegree()).append(",");// DEGREE 2
		sbf.append("").append(pd.getType().equalsIgnoreCase("N")).append("").append(",");// IS
		// NVMSA
		// 1
		sbf.append("").append(pwr.planet.getType().equalsIgnoreCase("N")).append("").append(",");// IS
		// NVMSA
		// 2
		sbf.append("'").append(pd.getDynamic()).append("'").append(",");// DYNAMIC
		// 1
		sbf.append("'").append(pwr.planet.getDynamic()).append("'").append(",");// DYNAMIC
		// 2
		sbf.append("").append(pd.isHouse()).append("").append(",");// IS
		// HOUSE
		// 1
		sbf.append("").append(pwr.planet.isHouse()).append("").append(",");// IS
		// HOUSE
		// 2
		sbf.append("").append(pd.isProgressedPlanetIndependent()).append("").append(",");// IS
		// PROG
		// INDEP
		// 1
		sbf.append("").append(pwr.planet.isProgressedPlanetIndependent()).append("").append(",");// IS
		// PROG
		// INDEP
		// 2
		for (final Object r : pwr.relations) {
			if (r instanceof Relation) {
				// A copy of the shared prefix is made for each relation, so the appended relation
				// text and closing parenthesis do not build up across statements.
				valuesList.add(new StringBuffer(sbf).append("'").append(r.toString()).append("')").toString());
			}
		}
		return valuesList;
	}

	/**
	 * For houses, RULER, SIGN_RULER and NAVAMSA_RULER all share houseVsRulersMap. For planets,
	 * RULER goes to planetVsAllRulersMap and the sign and navamsa rulers go to
	 * planetVsDispositorsMap. The five occupant kinds share each side's occupants map. A relation
	 * with no branch, such as a dispositee kind on the house side, gives null, so callers must
	 * check the result. The HashMap return type is met by the LinkedHashMap fields.
	 */
	public HashMap<PlanetDegree, ArrayList<PlanetWithRelations>> getAppropriateMap(final Relation relation,
			final boolean isHouse) {
		if (isHouse) {
			if (relation.equals(Relation.RULER)) {
				return this.houseVsRulersMap;
			} else if (relation.equals(Relation.SIGN_RULER) || relation.equals(Relation.NAVAMSA_RULER)) {
				return this.houseVsRulersMap;
			} else if (relation.equals(Relation.ASPECTOR)) {
				return this.houseVsAspectorsMap;
			} else if (relation.equals(Relation.OCCUPANT) || relation.equals(Relation.SIGN_NAVAMSA_OCCUPANT)
					|| relation.equals(Relation.SIGN_SIGN_OCCUPANT) || relation.equals(Relation.NAVAMSA_SIGN_OCCUPANT)
					|| relation.equals(Relation.NAVAMSA_NAVAMSA_OCCUPANT)) {
				return this.houseVsOccupantsMap;
			} else if (relation.equals(Relation.LAST_ASPECTOR)) {
				return this.houseVsLastAspectorMap;
			} else if (relation.equals(Relation.COMPLETED_ASPECTOR)) {
				return this.houseVsCompletedAspectorMap;
			} else if (relation.equals(Relation.EXACT_ASPECTOR)) {
				return this.houseVsExactAspectorMap;
			}
		} else {
			if (relation.equals(Relation.RULER)) {
				return this.planetVsAllRulersMap;
			} else if (relation.equals(Relation.SIGN_RULER) || relation.equals(Relation.NAVAMSA_RULER)) {
				return this.planetVsDispositorsMap;
			} else if (relation.equals(Relation.DISPOSITEE_BY_NAVAMSA) || relation.equals(Relation.DISPOSITEE_BY_SIGN)) {
				return this.planetVsDispositeesMap;
			} else if (relation.equals(Relation.ASPECTOR)) {
				return this.planetVsAspectorsMap;
			} else if (relation.equals(Relation.OCCUPANT) || relation.equals(Relation.SIGN_NAVAMSA_OCCUPANT)
					|| relation.equals(Relation.SIGN_SIGN_OCCUPANT) || relation.equals(Relation.NAVAMSA_SIGN_OCCUPANT)
					|| relation.equals(Relation.NAVAMSA_NAVAMSA_OCCUPANT)) {
				return this.planetVsOccupantsMap;
			} else if (relation.equals(Relation.LAST_ASPECTOR)) {
				return this.planetVsLastAspectorMap;
			} else if (relation.equals(Relation.COMPLETED_ASPECTOR)) {
				return this.planetVsCompletedAspectorMap;
			}
		}

		return null;
	}

	/**
	 * Compares all fourteen maps through mapsEqual and stops at the first mismatch, whose debug
	 * output names that map. As an overload taking ProfileData it is not Object.equals, so
	 * hash-based collections and calls through an Object reference do not use it.
	 */
	public boolean equals(final ProfileData pfd) {
		if (this.mapsEqual(this.houseVsRulersMap, pfd.houseVsRulersMap, "houseVsRulersMap")
				&& this.mapsEqual(this.houseVsAspectorsMap, pfd.houseVsAspectorsMap, "houseVsAspectorsMap")
				&& this.mapsEqual(this.houseVsOccupantsMap, pfd.houseVsOccupantsMap, "houseVsOccupantsMap")
				&& this.mapsEqual(this.houseVsLastAspectorMap, pfd.houseVsLastAspectorMap, "houseVsLastAspectorMap")
				&& this.mapsEqual(this.houseVsCompletedAspectorMap, pfd.houseVsCompletedAspectorMap,
						"houseVsCompletedAspectorMap")
				&& this.mapsEqual(this.houseVsExactAspectorMap, pfd.houseVsExactAspectorMap, "houseVsExactAspectorMap")

				&& this.mapsEqual(this.planetVsAllRulersMap, pfd.planetVsAllRulersMap, "planetVsAllRulersMap")
				&& this.mapsEqual(this.planetVsDispositorsMap, pfd.planetVsDispositorsMap, "planetVsDispositorsMap")
				&& this.mapsEqual(this.planetVsDispositeesMap, pfd.planetVsDispositeesMap, "planetVsDispositeesMap")
				&& this.mapsEqual(this.planetVsAspectorsMap, pfd.planetVsAspectorsMap, "planetVsAspectorsMap")
				&& this.mapsEqual(this.planetVsOccupantsMap, pfd.planetVsOccupantsMap, "planetVsOccupantsMap")
				&& this.mapsEqual(this.planetVsLastAspectorMap, pfd.planetVsLastAspectorMap, "planetVsLastAspectorMap")
				&& this.mapsEqual(this.planetVsExactAspectorMap, pfd.planetVsExactAspectorMap,
						"planetVsExactAspectorMap")
				&& this.mapsEqual(this.planetVsCompletedAspectorMap, pfd.planetVsCompletedAspectorMap,
						"planetVsCompletedAspectorMap")) {
			return true;
		}
		return false;
	}

	/**
	 * Ignores list order. Once the key counts and list sizes match, each element of map1's list
	 * must be found in map2's list by PlanetWithRelations.equals. Each failure prints a numeric
	 * marker before returning false; a size mismatch also prints the map name, key and both lists.
	 * map2 must hold every key of map1, since its list is used without a null check.
	 */
	private boolean mapsEqual(final HashMap<PlanetDegree, ArrayList<PlanetWithRelations>> map1,
			final HashMap<PlanetDegree, ArrayList<PlanetWithRelations>> map2, final String name) {
		if (map1.keySet().size() != map2.keySet().size()) {
			System.out.println(1);
			return false;
		}
		for (final PlanetDegree key1 : map1.keySet()) {
			final ArrayList<PlanetWithRelations> pwr1List = map1.get(key1);
			final ArrayList<PlanetWithRelations> pwr2List = map2.get(key1);
			if (pwr1List.size() != pwr2List.size()) {
				System.out.println(name + "    " + key1);
				System.out.println(pwr1List);
				System.out.println(pwr2List);
				System.out.println(3);
				return false;
			}
			for (final PlanetWithRelations pwr1 : pwr1List) {
				if (!pwr2List.contains(pwr1)) {
					System.out.println(4);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Checks both orders of the pair in both the active and the influencing planet aspect
	 * multimaps of AspectFinder, and any single hit gives true. Unlike inAspect, it does not read
	 * this object's maps.
	 */
	public boolean planetsInAsp(final int r, final int rr) {
		if (!AspectFinder.activePlanetAsps.containsEntry(r, rr)
				&& !AspectFinder.influencingPlanetAsps.containsEntry(r, rr)
				&& !AspectFinder.activePlanetAsps.containsEntry(rr, r)
				&& !AspectFinder.influencingPlanetAsps.containsEntry(rr, r)) {
			return false;
		}
		return true;
	}

	/**
	 * Only the house-to-planet direction is looked up, in the active and influencing house
	 * multimaps.
	 */
	public boolean houseAndPlanetInAsp(final int house, final int planet) {
		if (!AspectFinder.activeHouseAsps.containsEntry(house, planet)
				&& !AspectFinder.influencingHouseAsps.containsEntry(house, planet)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns true at the first element in aspect with planet1, and an empty collection gives
	 * false. Each element is unboxed, so a null element throws.
	 */
	public boolean inAspect(final Integer planet1, final Collection<Integer> planets, final boolean onlyPlanets) {
		for (final int p : planets) {
			if (this.inAspect(planet1, p, onlyPlanets)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * -1 is treated as no body. Two houses are never in aspect here, and onlyPlanets rejects any
	 * house. With one house, the result is whether the planet is among that house's aspectors,
	 * whichever argument the house is. For two planets only planet1's aspector list is searched,
	 * so planet2 must have been recorded as an aspector of planet1. An unknown planet1 gives false
	 * after getPlanetByName's error output.
	 */
	public boolean inAspect(final Integer planet1, final Integer planet2, final boolean onlyPlanets) {
		if (planet1 == -1 || planet2 == -1) {
			return false;
		}
		final boolean p1House = PlanetDegree.isHouse(planet1);
		final boolean p2House = PlanetDegree.isHouse(planet2);
		if (p1House && p2House) {
			return false;
		} else if (onlyPlanets && (p1House || p2House)) {
			return false;
		} else if (p1House) {
			for (final PlanetWithRelations pwr : this.houseVsAspectorsMap.get(this.getHouseByName(planet1))) {
				if (pwr.planet.getName() == planet2) {
					return true;
				}
			}
		} else if (p2House) {
			for (final PlanetWithRelations pwr : this.houseVsAspectorsMap.get(this.getHouseByName(planet2))) {
				if (pwr.planet.getName() == planet1) {
					return true;
				}
			}
		} else {
			final PlanetDegree pd = this.getPlanetByName(planet1);
			if (pd != null) {
				for (final PlanetWithRelations pwr : this.planetVsAspectorsMap.get(pd)) {
					if (pwr.planet.getName() == planet2) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * True when one of planet1's aspectors is a sign or navamsa dispositee of indirectAspector, so
	 * the link runs through a body that indirectAspector disposits. With one house, the house
	 * supplies the aspector list and the planet supplies the dispositee list, whichever argument
	 * each is. Example: if body B is a dispositee of body A and B aspects planet1, then
	 * inIndirectAspect(planet1, A, false) is true.
	 */
	public boolean inIndirectAspect(final Integer planet1, final Integer indirectAspector, final boolean onlyPlanets) {
		if (planet1 == -1 || indirectAspector == -1) {
			return false;
		}
		if (planet1 == -1 || indirectAspector == -1) {
			return false;
		}
		final boolean p1House = PlanetDegree.isHouse(planet1);
		final boolean p2House = PlanetDegree.isHouse(indirectAspector);
		if (p1House && p2House) {
			return false;
		} else if (onlyPlanets && (p1House || p2House)) {
			return false;
		} else {
			ArrayList<PlanetWithRelations> dispositeersList = null;
			ArrayList<PlanetWithRelations> aspectorsList = null;
			if (p1House) {
				dispositeersList = this.planetVsDispositeesMap.get(this.getPlanetByName(indirectAspector));
				aspectorsList = this.houseVsAspectorsMap.get(this.getHouseByName(planet1));
			} else if (p2House) {
				dispositeersList = this.planetVsDispositeesMap.get(this.getPlanetByName(planet1));
				aspectorsList = this.houseVsAspectorsMap.get(this.getHouseByName(indirectAspector));
			} else {
				dispositeersList = this.planetVsDispositeesMap.get(this.getPlanetByName(indirectAspector));
				aspectorsList = this.planetVsAspectorsMap.get(this.getPlanetByName(planet1));
			}
			// Names go into a set so that each aspector needs only one lookup.
			final Set<Integer> dispositeerSet = new HashSet<Integer>();
			for (final PlanetWithRelations pwr : dispositeersList) {
				dispositeerSet.add(pwr.planet.getName());
			}

			for (final PlanetWithRelations pwr : aspectorsList) {
				if (dispositeerSet.contains(pwr.planet.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true at the first element in rulership with planet1; an empty collection gives
	 * false.
	 */
	public boolean inRulership(final Integer planet1, final Collection<Integer> planets, final boolean onlyPlanets) {
		for (final int p : planets) {
			if (this.inRulership(planet1, p, onlyPlanets)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only entries carrying SIGN_RULER count. With one house, the planet must be a sign ruler of
	 * that house. For two planets, planet1's dispositor list and then its dispositee list are
	 * searched for planet2 with that relation.
	 */
	public boolean inRulership(final Integer planet1, final Integer planet2, final boolean onlyPlanets) {
		if (planet1 == -1 || planet2 == -1) {
			return false;
		}
		final boolean p1House = PlanetDegree.isHouse(planet1);
		final boolean p2House = PlanetDegree.isHouse(planet2);
		if (p1House && p2House) {
			return false;
		} else if (onlyPlanets && (p1House || p2House)) {
			return false;
		} else if (p1House) {
			for (final PlanetWithRelations pwr : this.houseVsRulersMap.get(this.getHouseByName(planet1))) {
				if (pwr.relations.contains(Relation.SIGN_RULER) && pwr.planet.getName() == planet2) {
					return true;
				}
			}
		} else if (p2House) {
			for (final PlanetWithRelations pwr : this.houseVsRulersMap.get(this.getHouseByName(planet2))) {
				if (pwr.relations.contains(Relation.SIGN_RULER) && pwr.planet.getName() == planet1) {
					return true;
				}
			}
		} else {
			for (final PlanetWithRelations pwr : this.planetVsDispositorsMap.get(this.getPlanetByName(planet1))) {
				if (pwr.relations.contains(Relation.SIGN_RULER) && pwr.planet.getName() == planet2) {
					return true;
				}
			}
			for (final PlanetWithRelations pwr : this.planetVsDispositeesMap.get(this.getPlanetByName(planet1))) {
				if (pwr.relations.contains(Relation.SIGN_RULER) && pwr.planet.getName() == planet2) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same shape as inRulership, but any stored relation counts, so navamsa rulers and dispositees
	 * match as well.
	 */
	public boolean inRulershipIncludeNavamsa(final Integer planet1, final Integer planet2, final boolean onlyPlanets) {
		if (planet1 == -1 || planet2 == -1) {
			return false;
		}
		final boolean p1House = PlanetDegree.isHouse(planet1);
		final boolean p2House = PlanetDegree.isHouse(planet2);
		if (p1House && p2House) {
			return false;
		} else if (onlyPlanets && (p1House || p2House)) {
			return false;
		} else if (p1House) {
			for (final PlanetWithRelations pwr : this.houseVsRulersMap.get(this.getHouseByName(planet1))) {
				if (pwr.planet.getName() == planet2) {
					return true;
				}
			}
		} else if (p2House) {
			for (final PlanetWithRelations pwr : this.houseVsRulersMap.get(this.getHouseByName(planet2))) {
				if (pwr.planet.getName() == planet1) {
					return true;
				}
			}
		} else {
			for (final PlanetWithRelations pwr : this.planetVsDispositorsMap.get(this.getPlanetByName(planet1))) {
				if (pwr.planet.getName() == planet2) {
					return true;
				}
			}
			for (final PlanetWithRelations pwr : this.planetVsDispositeesMap.get(this.getPlanetByName(planet1))) {
				if (pwr.planet.getName() == planet2) {
					return true;
				}
			}
		}
		return false;
	}

	// returns true if planet1 rules planet2
	public boolean isP1RulerOfP2(final Integer planet1, final Integer planet2) {
		// Unlike the map-based checks, planet2's sign rulers are derived afresh from its degree
		// with Computations.getSignRulersWithOrb, so a degree near a sign boundary can have more
		// than one ruler. Any house argument gives false.
		if (planet1 == -1 || planet2 == -1) {
			return false;
		}
		final boolean p1House = PlanetDegree.isHouse(planet1);
		final boolean p2House = PlanetDegree.isHouse(planet2);
		if (p1House || p2House) {
			return false;
		} else {
			final PlanetDegree pd2 = this.getPlanetByName(planet2);
			final Set<Integer> rlrs = Computations.getSignRulersWithOrb(pd2.getDegree());
			if (rlrs.contains(planet1)) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Reads planet1's stored dispositee list instead of recomputing, so any recorded relation,
	 * sign or navamsa, makes planet1 count as the ruler of planet2.
	 */
	public boolean isP1RulerOfP2IncludeNavamsa(final Integer planet1, final Integer planet2) {
		if (planet1 == -1 || planet2 == -1) {
			return false;
		}
		final boolean p1House = PlanetDegree.isHouse(planet1);
		final boolean p2House = PlanetDegree.isHouse(planet2);
		if (p1House || p2House) {
			return false;
		}
		for (final PlanetWithRelations pwr : this.planetVsDispositeesMap.get(this.getPlanetByName(planet1))) {
			if (pwr.planet.getName() == planet2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when planet2 appears both among planet1's dispositors and among its dispositees in
	 * the stored lists. No -1 or house check is made, so both arguments must be planet names known
	 * to the maps.
	 */
	public boolean inMutualRulership(final Integer planet1, final Integer planet2) {
		for (final PlanetWithRelations pwr : this.planetVsDispositorsMap.get(this.getPlanetByName(planet1))) {
			if (pwr.planet.getName() == planet2) {
				// has pwr.plnt as dispositee also
				for (final PlanetWithRelations pwr2 : this.planetVsDispositeesMap.get(this.getPlanetByName(planet1))) {
					if (pwr2.planet.getName() == planet2) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Reads the occupant lists. With one house, the planet must be among that house's occupants;
	 * for two planets, planet2 must be among planet1's occupants. Any occupant relation kind
	 * counts.
	 */
	public boolean join(final Integer planet1, final Integer planet2, final boolean onlyPlanets) {
		final boolean p1House = PlanetDegree.isHouse(planet1);
		final boolean p2House = PlanetDegree.isHouse(planet2);
		if (p1House && p2House) {
			return false;
		} else if (onlyPlanets && (p1House || p2House)) {
			return false;
		} else if (p1House) {
			for (final PlanetWithRelations pwr : this.houseVsOccupantsMap.get(this.getHouseByName(planet1))) {
				if (pwr.planet.getName() == planet2) {
					return true;
				}
			}
		} else if (p2House) {
			for (final PlanetWithRelations pwr : this.houseVsOccupantsMap.get(this.getHouseByName(planet2))) {
				if (pwr.planet.getName() == planet1) {
					return true;
				}
			}
		} else {
			for (final PlanetWithRelations pwr : this.planetVsOccupantsMap.get(this.getPlanetByName(planet1))) {
				if (pwr.planet.getName() == planet2) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The same name gives false. Otherwise the result is true when the two planets' orb-widened
	 * sign ruler sets share a ruler, computed from degrees rather than from the maps. Example:
	 * ruler sets {A, B} and {B} share B, so the result is true.
	 */
	public boolean joinExcludeSamePlanet(final Integer planet1, final Integer planet2) {
		if (planet1 == planet2) {
			return false;
		}
		final PlanetDegree pd1 = this.getPlanetByName(planet1);
		final PlanetDegree pd2 = this.getPlanetByName(planet2);
		final Set<Integer> rlrs1 = Computations.getSignRulersWithOrb(pd1.getDegree());
		final Set<Integer> rlrs2 = Computations.getSignRulersWithOrb(pd2.getDegree());
		for (final int x : rlrs1) {
			if (rlrs2.contains(x)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the orb-widened sign sets of the two bodies overlap; each name resolves as a house
	 * or as a planet.
	 */
	public boolean signJoin(final Integer planet1, final Integer planet2) {
		final PlanetDegree pd1 = PlanetDegree.isHouse(planet1) ? this.getHouseByName(planet1)
				: this.getPlanetByName(planet1);
		final PlanetDegree pd2 = PlanetDegree.isHouse(planet2) ? this.getHouseByName(planet2)
				: this.getPlanetByName(planet2);
		final Set<Integer> signs1 = Computations.getSignsWithOrb(pd1.getDegree());
		final Set<Integer> signs2 = Computations.getSignsWithOrb(pd2.getDegree());
		signs1.retainAll(signs2);
		if (signs1.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Same test as the name-based overload, but on PlanetDegree objects directly, so no lookup is
	 * needed.
	 */
	public boolean signJoin(final PlanetDegree pd1, final PlanetDegree pd2) {

		final Set<Integer> signs1 = Computations.getSignsWithOrb(pd1.getDegree());
		final Set<Integer> signs2 = Computations.getSignsWithOrb(pd2.getDegree());
		signs1.retainAll(signs2);
		if (signs1.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Exact signs only, with no orb, so bodies on either side of a sign boundary do not match.
	 */
	public boolean sameSign(final Integer planet1, final Integer planet2) {
		final PlanetDegree pd1 = PlanetDegree.isHouse(planet1) ? this.getHouseByName(planet1)
				: this.getPlanetByName(planet1);
		final PlanetDegree pd2 = PlanetDegree.isHouse(planet2) ? this.getHouseByName(planet2)
				: this.getPlanetByName(planet2);
		if (Computations.getSign(pd1.getDegree()) == Computations.getSign(pd2.getDegree())) {
			return true;
		}
		return false;
	}

	/**
	 * Each body's natal and progressed orb sign sets are merged before they are intersected, so
	 * the natal position of one body can meet the progressed position of the other. Both
	 * progressed lookups must succeed, because their degrees are read without a null check.
	 */
	public boolean signJoin(final Integer planet1, final Integer planet2, final ArrayList<PlanetDegree> progHouses,
			final ArrayList<PlanetDegree> progPlanets) {
		final PlanetDegree pd1 = PlanetDegree.isHouse(planet1) ? this.getHouseByName(planet1)
				: this.getPlanetByName(planet1);
		final PlanetDegree p_pd1 = PlanetDegree.isHouse(planet1) ? this.getHouseByName(planet1, progHouses)
				: this.getPlanetByName(planet1, progPlanets);

		final PlanetDegree pd2 = PlanetDegree.isHouse(planet2) ? this.getHouseByName(planet2)
				: this.getPlanetByName(planet2);
		final PlanetDegree p_pd2 = PlanetDegree.isHouse(planet2) ? this.getHouseByName(planet2, progHouses)
				: this.getPlanetByName(planet2, progPlanets);

		final Set<Integer> signs1 = Computations.getSignsWithOrb(pd1.getDegree());
		final Set<Integer> signs2 = Computations.getSignsWithOrb(pd2.getDegree());

		final Set<Integer> p_signs1 = Computations.getSignsWithOrb(p_pd1.getDegree());
		final Set<Integer> p_signs2 = Computations.getSignsWithOrb(p_pd2.getDegree());
		signs1.addAll(p_signs1);
		signs2.addAll(p_signs2);
		signs1.retainAll(signs2);
		if (signs1.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Exact signs only. A missing progressed body just leaves that side with its natal sign.
	 * Example: natal signs 1 and 4 with progressed sign 4 for the first body give {1, 4} against
	 * {4}, so the result is true.
	 */
	public boolean signJoin_NoOrb(final Integer planet1, final Integer planet2, final ArrayList<PlanetDegree> progHouses,
			final ArrayList<PlanetDegree> progPlanets) {
		final Set<Integer> signs1 = new HashSet<Integer>();
		final Set<Integer> signs2 = new HashSet<Integer>();
		final PlanetDegree pd1 = PlanetDegree.isHouse(planet1) ? this.getHouseByName(planet1)
				: this.getPlanetByName(planet1);
		final PlanetDegree p_pd1 = PlanetDegree.isHouse(planet1) ? this.getHouseByName(planet1, progHouses)
				: this.getPlanetByName(planet1, progPlanets);

		final PlanetDegree pd2 = PlanetDegree.isHouse(planet2) ? this.getHouseByName(planet2)
				: this.getPlanetByName(planet2);
		final PlanetDegree p_pd2 = PlanetDegree.isHouse(planet2) ? this.getHouseByName(planet2, progHouses)
				: this.getPlanetByName(planet2, progPlanets);
		final int sign1 = Computations.getSign(pd1.getDegree());
		final int sign2 = Computations.getSign(pd2.getDegree());

		signs1.add(sign1);
		signs2.add(sign2);

		if (p_pd1 != null) {
			signs1.add(Computations.getSign(p_pd1.getDegree()));
		}
		if (p_pd2 != null) {
			signs2.add(Computations.getSign(p_pd2.getDegree()));
		}

		signs1.retainAll(signs2);
		if (signs1.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Needs a stored occupant entry marked SIGN_SIGN_OCCUPANT. With one house, the planet's sign
	 * must also match the house sign or the house navamsa through houseSignJoinPlanet.
	 */
	public boolean signJoin(final Integer planet1, final Integer planet2, final boolean onlyPlanets) {
		final boolean p1House = PlanetDegree.isHouse(planet1);
		final boolean p2House = PlanetDegree.isHouse(planet2);
		if (p1House && p2House) {
			return false;
		} else if (onlyPlanets && (p1House || p2House)) {
			return false;
		} else if (p1House) {
			for (final PlanetWithRelations pwr : this.houseVsOccupantsMap.get(this.getHouseByName(planet1))) {
				if (pwr.planet.getName() == planet2) {
					if (this.houseSignJoinPlanet(planet1, planet2)) {
						if (pwr.relations.contains(Relation.SIGN_SIGN_OCCUPANT)) {
							return true;
						}
					}
				}
			}
		} else if (p2House) {
			for (final PlanetWithRelations pwr : this.houseVsOccupantsMap.get(this.getHouseByName(planet2))) {
				if (pwr.planet.getName() == planet1) {
					if (this.houseSignJoinPlanet(planet2, planet1)) {
						if (pwr.relations.contains(Relation.SIGN_SIGN_OCCUPANT)) {
							return true;
						}
					}
				}
			}
		} else {
			for (final PlanetWithRelations pwr : this.planetVsOccupantsMap.get(this.getPlanetByName(planet1))) {
				if (pwr.planet.getName() == planet2) {
					if (pwr.relations.contains(Relation.SIGN_SIGN_OCCUPANT)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Compares the planet's sign with both the house's sign and the house's navamsa; the result
	 * stays false when neither matches.
	 */
	public boolean houseSignJoinPlanet(final int h, final int p) {
		boolean result = false;
		final PlanetDegree house = this.getHouseByName(h);
		final PlanetDegree planet = this.getPlanetByName(p);

		final int houseSign = Computations.getSign(house.getDegree());
		final int houseNvmsa = Computations.getNavamsa(house.getDegree());
		final int planetSign = Computations.getSign(planet.getDegree());

		if (houseSign == planetSign || houseNvmsa == planetSign) {
			return true;
		}
		return result;
	}

	/**
	 * Only planets are checked, by the exact sign of their degree; house positions are not
	 * considered.
	 */
	public boolean isSignOccupied(final int sign) {
		for (final PlanetDegree pd : this.planetVsDispositorsMap.keySet()) {
			if (sign == Computations.getSign(pd.getDegree())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the planet's stored occupants as PlanetDegree objects, in list order.
	 */
	public List<PlanetDegree> getPlanetJoins(final int name) {
		final PlanetDegree pd = this.getPlanetByName(name);
		final List<PlanetWithRelations> pwr1 = this.planetVsOccupantsMap.get(pd);
		final ArrayList<PlanetDegree> lst = new ArrayList<PlanetDegree>();
		for (final PlanetWithRelations pwr : pwr1) {
			lst.add(pwr.planet);
		}
		return lst;
	}

	/**
	 * Scans every house's occupant list for the planet by name. break stops at the first match, so
	 * each house is added at most once.
	 */
	public List<PlanetDegree> getHouseJoinsOfPlanet(final PlanetDegree planet) {
		final ArrayList<PlanetDegree> lst = new ArrayList<PlanetDegree>();
		for (final PlanetDegree house : this.houseVsOccupantsMap.keySet()) {
			final List<PlanetWithRelations> pwr1 = this.houseVsOccupantsMap.get(house);
			for (final PlanetWithRelations pwr : pwr1) {
				if (pwr.planet.getName() == planet.getName()) {
					lst.add(house);
					break;
				}
			}
		}
		return lst;
	}

	/**
	 * Same scan as the PlanetDegree overload, but taking the name directly.
	 */
	public List<PlanetDegree> getHouseJoinsOfPlanet(final int planet) {
		final ArrayList<PlanetDegree> lst = new ArrayList<PlanetDegree>();
		for (final PlanetDegree house : this.houseVsOccupantsMap.keySet()) {
			final List<PlanetWithRelations> pwr1 = this.houseVsOccupantsMap.get(house);
			for (final PlanetWithRelations pwr : pwr1) {
				if (pwr.planet.getName() == planet) {
					lst.add(house);
					break;
				}
			}
		}
		return lst;
	}

	/**
	 * Like getHouseJoinsOfPlanet, but the matching entry must also carry SIGN_SIGN_OCCUPANT.
	 */
	public List<PlanetDegree> getHouseJoinsOfPlanetBySign(final int planet) {
		final ArrayList<PlanetDegree> lst = new ArrayList<PlanetDegree>();
		for (final PlanetDegree house : this.houseVsOccupantsMap.keySet()) {
			final List<PlanetWithRelations> pwr1 = this.houseVsOccupantsMap.get(house);
			for (final PlanetWithRelations pwr : pwr1) {
				if ((pwr.planet.getName() == planet) && pwr.relations.contains(Relation.SIGN_SIGN_OCCUPANT)) {
					lst.add(house);
					break;
				}
			}
		}
		return lst;
	}

	/**
	 * Returns display names from PlanetDegree.getPlanetNameString and keeps only sign-in-sign
	 * occupants. An unknown house makes the map lookup return null and the loop fail.
	 */
	public List<String> getHouseOccupants(final int house) {
		final List<String> occs = new ArrayList<String>();
		final List<PlanetWithRelations> pwr1 = this.houseVsOccupantsMap.get(this.getHouseByName(house));
		for (final PlanetWithRelations pwr : pwr1) {
			if (pwr.relations.contains(Relation.SIGN_SIGN_OCCUPANT)) {
				occs.add(PlanetDegree.getPlanetNameString(pwr.planet.getName()));
			}
		}
		return occs;
	}

	/**
	 * Prints the getSigns result for one fixed sample PlanetDegree.
	 */
	public static void main(final String[] args) {
		System.out.println(ProfileData.getSigns(new PlanetDegree(3, 311.0, 0)));
	}

	/**
	 * Widens a position by 6 degrees each way: it takes the signs at degree - 6, degree and degree
	 * + 6 after convertToCorrectDegree, plus the co-sign of each. Example: a body at 311 is probed
	 * at 305, 311 and 317. The set drops repeats, and -1 is removed so that it never appears,
	 * whichever helper produced it.
	 */
	public static Set<Integer> getSigns(final PlanetDegree pd) {
		final Set<Integer> signs = new HashSet<Integer>();
		double degree = pd.getDegree();
		final int sign1 = Computations.getSign(degree);
		final int sign2 = Computations.getSign(Computations.convertToCorrectDegree(degree + 6));
		final int sign3 = Computations.getSign(Computations.convertToCorrectDegree(degree - 6));
		signs.add(sign1);
		signs.add(sign2);
		signs.add(sign3);

		signs.add(Computations.getCoSign(sign1));
		signs.add(Computations.getCoSign(sign2));
		signs.add(Computations.getCoSign(sign3));

		signs.remove(-1);
		return signs;
	}

	/**
	 * A planet counts as an occupant when its getSigns set shares any sign with the house's set. A
	 * house missing from the list prints the name and the list, and getSigns then receives null.
	 */
	public Set<Integer> getHouseOccupantsWithOrb(final int house, final ArrayList<PlanetDegree> houses,
			final ArrayList<PlanetDegree> planets) {
		if (this.getHouseByName(house, houses) == null) {
			System.out.println(house + "  " + houses);
		}
		final Set<Integer> houseSigns = ProfileData.getSigns(this.getHouseByName(house, houses));
		final Set<Integer> occs = new HashSet<Integer>();
		for (final PlanetDegree pd : planets) {
			final Set<Integer> planetSigns = ProfileData.getSigns(pd);
			final Collection<Integer> c = CollectionUtils.intersection(houseSigns, planetSigns);
			if (c.size() > 0) {
				occs.add(pd.getName());
			}
		}
		return occs;
	}

	/**
	 * Houses count as well as planets, and so does the planet itself when it is in the planets
	 * list, since its sign set overlaps itself.
	 */
	public Set<PlanetDegree> getPlanetOccupantsWithOrb(final PlanetDegree planet, final ArrayList<PlanetDegree> houses,
			final ArrayList<PlanetDegree> planets) {

		final Set<Integer> planetSigns = ProfileData.getSigns(planet);
		final Set<PlanetDegree> occs = new HashSet<PlanetDegree>();
		for (final PlanetDegree pd : planets) {
			final Set<Integer> signs = ProfileData.getSigns(pd);
			final Collection<Integer> c = CollectionUtils.intersection(signs, planetSigns);
			if (c.size() > 0) {
				occs.add(pd);
			}
		}
		for (final PlanetDegree pd : houses) {
			final Set<Integer> signs = ProfileData.getSigns(pd);
			final Collection<Integer> c = CollectionUtils.intersection(signs, planetSigns);
			if (c.size() > 0) {
				occs.add(pd);
			}
		}
		return occs;
	}

	/**
	 * Runs the PlanetDegree overload over this object's own planets and houses and converts the
	 * result to names.
	 */
	public Set<Integer> getPlanetOccupantsWithOrb(final int planet) {
		final Set<Integer> occInts = new HashSet<Integer>();
		final Set<PlanetDegree> occs = this.getPlanetOccupantsWithOrb(this.getPlanetByName(planet), this.getHouses(),
				this.getPlanets());
		for (final PlanetDegree pd : occs) {
			occInts.add(pd.getName());
		}
		return occInts;
	}

	/**
	 * Any stored ruler relation counts, sign or navamsa. break keeps each house once.
	 */
	public List<PlanetDegree> getOwnedHouses(final PlanetDegree planet) {
		final ArrayList<PlanetDegree> lst = new ArrayList<PlanetDegree>();
		for (final PlanetDegree house : this.houseVsRulersMap.keySet()) {
			final List<PlanetWithRelations> pwr1 = this.houseVsRulersMap.get(house);
			for (final PlanetWithRelations pwr : pwr1) {
				if (pwr.planet.getName() == planet.getName()) {
					lst.add(house);
					break;
				}
			}
		}

		return lst;
	}

	/**
	 * Like getOwnedHouses, but only SIGN_RULER entries count.
	 */
	public List<PlanetDegree> getOwnedHousesBySign(final PlanetDegree planet) {
		final ArrayList<PlanetDegree> lst = new ArrayList<PlanetDegree>();
		for (final PlanetDegree house : this.houseVsRulersMap.keySet()) {
			final List<PlanetWithRelations> pwr1 = this.houseVsRulersMap.get(house);
			for (final PlanetWithRelations pwr : pwr1) {
				if ((pwr.planet.getName() == planet.getName()) && pwr.relations.contains(Relation.SIGN_RULER)) {
					lst.add(house);
					break;
				}
			}
		}

		return lst;
	}

	/**
	 * Same filter as getOwnedHousesBySign, taking a name and returning house names in the key
	 * order of houseVsRulersMap.
	 */
	public List<Integer> getOwnedHousesBySignAsInts(final int planet) {
		final ArrayList<PlanetDegree> lst = new ArrayList<PlanetDegree>();
		for (final PlanetDegree house : this.houseVsRulersMap.keySet()) {
			final List<PlanetWithRelations> pwr1 = this.houseVsRulersMap.get(house);
			for (final PlanetWithRelations pwr : pwr1) {
				if ((pwr.planet.getName() == planet) && pwr.relations.contains(Relation.SIGN_RULER)) {
					lst.add(house);
					break;
				}
			}
		}
		final List<Integer> rlrs = new ArrayList<Integer>();
		for (final PlanetDegree p : lst) {
			rlrs.add(p.getName());
		}
		return rlrs;
	}

	/**
	 * Integer.valueOf makes remove drop the matching element rather than the element at that
	 * index. Returns null instead of an empty list when the planet rules no house besides the
	 * given one.
	 */
	public List<Integer> getOtherHouses(final int planet, final int house) {
		final List<Integer> houses = this.getOwnedHousesBySignAsInts(planet);
		if (houses.contains(house)) {
			houses.remove(Integer.valueOf(house));
		}

		if (houses.size() >= 1) {
			return houses;
		}
		return null;
	}

	/**
	 * Houses whose stored aspector list names the planet; break keeps each house once.
	 */
	public List<PlanetDegree> getAspectedHouses(final PlanetDegree planet) {
		final ArrayList<PlanetDegree> lst = new ArrayList<PlanetDegree>();
		for (final PlanetDegree house : this.houseVsAspectorsMap.keySet()) {
			final List<PlanetWithRelations> pwr1 = this.houseVsAspectorsMap.get(house);
			for (final PlanetWithRelations pwr : pwr1) {
				if (pwr.planet.getName() == planet.getName()) {
					lst.add(house);
					break;
				}
			}
		}

		return lst;
	}

	/**
	 * Returns the planet's stored aspectors, in list order.
	 */
	public List<PlanetDegree> getPlanetAspects(final int name) {
		final PlanetDegree pd = this.getPlanetByName(name);
		final List<PlanetWithRelations> pwr1 = this.planetVsAspectorsMap.get(pd);
		final ArrayList<PlanetDegree> lst = new ArrayList<PlanetDegree>();
		for (final PlanetWithRelations pwr : pwr1) {
			lst.add(pwr.planet);
		}
		return lst;
	}

	/**
	 * Keeps every event whose start is less than 78894000000 milliseconds after the birth time.
	 * Past that point, progressed-moon events are dropped and all others are kept. The input
	 * Vector is left unchanged.
	 */
	public List<Event> filterWideAspects(final Vector<Event> v, final Calendar birthDate) {
		final List<Event> newList = new ArrayList<Event>();
		for (final Event e : v) {
			final long diff = e.getFrom().getTimeInMillis() - birthDate.getTimeInMillis();
			if (diff < 78894000000l) {
				newList.add(e);

			} else {
				if (!e.isProgressedMoon()) {
					newList.add(e);
				}

			}
		}

		return newList;
	}

	// get dispositees of planet in all signs it rules according to the planets
	// passed
	public Map<Integer, List<PlanetDegree>> getSignWiseDispositees(final int planet,
			final List<PlanetDegree> planets, final List<PlanetDegree> houses) {
		// Keys are the signs that Computations.getSignsForRuler lists for the planet. Each value
		// is a fresh list of the planets and then the houses in that exact sign; a repeated sign
		// would overwrite its earlier entry.
		final Map<Integer, List<PlanetDegree>> output = new HashMap<Integer, List<PlanetDegree>>();
		final int[] signs = Computations.getSignsForRuler(planet);
		for (final int sign : signs) {
			output.put(sign, this.getSignOccupants(sign, planets, houses));
		}
		return output;
	}

	/**
	 * Exact sign only, with planets before houses in the output.
	 */
	public List<PlanetDegree> getSignOccupants(final int sign, final List<PlanetDegree> planets,
			final List<PlanetDegree> houses) {
		final List<PlanetDegree> output = new ArrayList<PlanetDegree>();

		for (final PlanetDegree pd : planets) {
			if (Computations.getSign(pd.getDegree()) == sign) {
				output.add(pd);
			}
		}

		for (final PlanetDegree pd : houses) {
			if (Computations.getSign(pd.getDegree()) == sign) {
				output.add(pd);
			}
		}

		return output;
	}

	/**
	 * Depth-first search from the aspectors toward the dispositor, stepping each time to a body's
	 * sign dispositees. path is a space-separated list of planet names, and each level appends one
	 * name. A branch ends when it reaches the dispositor, whose path is added to paths, or when
	 * the name now occurs twice in the path, which stops cycles. Strings are immutable, so
	 * recursion cannot change the caller's path; the only rollback needed is the sibling trim.
	 */
	public String findDispositeePath(final Integer dispositor, final List<Integer> aspectors, String path,
			final List<String> paths) {
		boolean found = false;
		for (int i = 0; i < aspectors.size(); i++) {
			found = false;
			final String aspectorStr = Util.getPlanetName(aspectors.get(i));
			if (i > 0) {
				// Before trying sibling i, the previous sibling's name is dropped from the path.
				path = path.substring(0, path.lastIndexOf(" "));
			}
			path += " " + aspectorStr;

			if (dispositor == aspectors.get(i)) {
				paths.add(path);
				found = true;
			} else if ((path.split(aspectorStr, -1).length - 1) > 1) {
				found = true;
			}
			if (!found) {
				final List<Integer> newDisps = new ArrayList<Integer>();
				for (final PlanetWithRelations pwr : this.planetVsDispositeesMap.get(this
						.getPlanetByName(aspectors.get(i)))) {
					if (pwr.relations.contains(Relation.DISPOSITEE_BY_SIGN)) {
						newDisps.add(pwr.planet.getName());
					}
				}
				// The returned string is not used here; results reach the caller only through
				// paths.
				this.findDispositeePath(dispositor, newDisps, path, paths);
			}

		}
		return path;
	}

	/**
	 * Runs the dispositor search and the dispositee search from the single aspector, then keeps
	 * every path of the shortest string length. Paths start with a space, and lengths are compared
	 * in characters, not in steps. No path gives an empty list. Example: ' A B' (4 characters) and
	 * ' A C D' (6 characters) yield only ' A B'.
	 */
	public List<String> findPath(final Integer dispositor, final Integer aspector) {
		final List<Integer> asps = new ArrayList<Integer>();
		asps.add(aspector);
		final List<String> paths = new ArrayList<String>();
		this.findDispositorPath(dispositor, asps, "", paths);
		this.findDispositeePath(dispositor, asps, "", paths);
		final List<String> shortestPaths = new ArrayList<String>();
		// -1 marks that no length has been seen yet.
		int smallest = -1;
		for (final String p : paths) {
			if (smallest == -1) {
				smallest = p.length();
			} else if (smallest > p.length()) {
				smallest = p.length();
			}
		}
		for (final String p : paths) {
			if (p.length() == smallest) {
				shortestPaths.add(p);
			}
		}
		return shortestPaths;
	}

	/**
	 * Same walk as findDispositeePath, but it steps to a body's dispositors that carry SIGN_RULER.
	 */
	public String findDispositorPath(final Integer dispositor, final List<Integer> aspectors, String path,
			final List<String> paths) {
		boolean found = false;
		for (int i = 0; i < aspectors.size(); i++) {
			found = false;
			final String aspectorStr = Util.getPlanetName(aspectors.get(i));
			if (i > 0) {
				path = path.substring(0, path.lastIndexOf(" "));
			}
			path += " " + aspectorStr;

			if (dispositor == aspectors.get(i)) {
				paths.add(path);
				found = true;
			} else if ((path.split(aspectorStr, -1).length - 1) > 1) {
				found = true;
			}
			if (!found) {
				final List<Integer> newDisps = new ArrayList<Integer>();
				for (final PlanetWithRelations pwr : this.planetVsDispositorsMap.get(this
						.getPlanetByName(aspectors.get(i)))) {
					if (pwr.relations.contains(Relation.SIGN_RULER)) {
						newDisps.add(pwr.planet.getName());
					}
				}
				this.findDispositorPath(dispositor, newDisps, path, paths);
			}

		}
		return path;
	}

	/**
	 * Steps to both the dispositors and the dispositees of any relation kind. A name found in both
	 * lists is kept once, so it is tried once per level.
	 */
	public String findMixedPath(final Integer dispositor, final List<Integer> aspectors, String path,
			final List<String> paths) {
		boolean found = false;
		for (int i = 0; i < aspectors.size(); i++) {
			found = false;
			final String aspectorStr = Util.getPlanetName(aspectors.get(i));
			if (i > 0) {
				path = path.substring(0, path.lastIndexOf(" "));
			}
			path += " " + aspectorStr;

			if (dispositor == aspectors.get(i)) {
				paths.add(path);
				found = true;
			} else if ((path.split(aspectorStr, -1).length - 1) > 1) {
				found = true;
			}
			if (!found) {
				final List<Integer> plnts = new ArrayList<Integer>();
				for (final PlanetWithRelations pwr : this.planetVsDispositorsMap.get(this
						.getPlanetByName(aspectors.get(i)))) {
					plnts.add(pwr.planet.getName());
				}
				for (final PlanetWithRelations pwr : this.planetVsDispositeesMap.get(this
						.getPlanetByName(aspectors.get(i)))) {
					if (!plnts.contains(pwr.planet.getName())) {
						plnts.add(pwr.planet.getName());
					}
				}
				this.findMixedPath(dispositor, plnts, path, paths);
			}

		}
		return path;
	}

	/**
	 * Collects Ingress values, built with getIngress(null, null), for the planet's sign rulers and
	 * its sign dispositees. The set merges only values that Ingress equality treats as equal.
	 */
	public Set<Ingress> getRulersAndRuledSign(final int plnt) {
		final Set<Ingress> rulersAndRuled = new HashSet<Ingress>();
		for (final PlanetWithRelations pwr : this.planetVsDispositorsMap.get(this.getPlanetByName(plnt))) {
			if (pwr.relations.contains(Relation.SIGN_RULER)) {
				rulersAndRuled.add(pwr.planet.getIngress(null, null));
			}
		}
		for (final PlanetWithRelations pwr : this.planetVsDispositeesMap.get(this.getPlanetByName(plnt))) {
			if (pwr.relations.contains(Relation.DISPOSITEE_BY_SIGN)) {
				rulersAndRuled.add(pwr.planet.getIngress(null, null));
			}
		}
		return rulersAndRuled;
	}

	/**
	 * The complement of getRulersAndRuledSign within the same two lists: entries lacking
	 * SIGN_RULER, or lacking DISPOSITEE_BY_SIGN. An entry that carries both a sign and a navamsa
	 * relation appears only in the sign set.
	 */
	public Set<Ingress> getRulersAndRuledNvmsa(final int plnt) {
		final Set<Ingress> rulersAndRuled = new HashSet<Ingress>();
		for (final PlanetWithRelations pwr : this.planetVsDispositorsMap.get(this.getPlanetByName(plnt))) {
			if (!pwr.relations.contains(Relation.SIGN_RULER)) {
				rulersAndRuled.add(pwr.planet.getIngress(null, null));
			}
		}
		for (final PlanetWithRelations pwr : this.planetVsDispositeesMap.get(this.getPlanetByName(plnt))) {
			if (!pwr.relations.contains(Relation.DISPOSITEE_BY_SIGN)) {
				rulersAndRuled.add(pwr.planet.getIngress(null, null));
			}
		}
		return rulersAndRuled;
	}

	/**
	 * For every planet and each of its sign-ruler dispositors, builds a Triple of dispositor,
	 * planet and the planet's dispositees, each as an Ingress carrying its own sign and navamsa
	 * neighbours. Houses the planet rules by sign that the dispositor aspects are marked as
	 * passed. computeTriplesWithActiveHouse then expands the Triple. If it returns none, the bare
	 * Triple is kept; otherwise each returned Triple is kept after addInfluencedHouses. Only
	 * expanded Triples therefore get merged and influenced houses.
	 */
	public List<Triple> computeTriples() {
		final List<Triple> list = new ArrayList<Triple>();
		for (final PlanetDegree plnt : this.planetVsDispositorsMap.keySet()) {
			final Ingress planetIngress = plnt.getIngress(this.getRulersAndRuledSign(plnt.getName()),this.getRulersAndRuledNvmsa(plnt.getName()));
			final ArrayList<PlanetWithRelations> dispositors = this.planetVsDispositorsMap.get(plnt);
			final ArrayList<PlanetWithRelations> dispositees = this.planetVsDispositeesMap.get(plnt);
			// The dispositee set is built once per planet and shared by every Triple made for that
			// planet.
			final HashSet<Ingress> disps = new HashSet<Ingress>();
			for (final PlanetWithRelations dispositee : dispositees) {
				final Ingress dispIngress = dispositee.planet.getIngress(
						this.getRulersAndRuledSign(dispositee.planet.getName()),
						this.getRulersAndRuledNvmsa(dispositee.planet.getName()));
				disps.add(dispIngress);
			}
			for (final PlanetWithRelations dispositor : dispositors) {
				// Dispositors linked only through navamsa form no Triple.
				if (!dispositor.relations.contains(Relation.SIGN_RULER)) {
					continue;
				}
				final Ingress dispositorIngress = dispositor.planet.getIngress(
						this.getRulersAndRuledSign(dispositor.planet.getName()),
						this.getRulersAndRuledNvmsa(dispositor.planet.getName()));
				final Triple t = new Triple(dispositorIngress, planetIngress, disps);
				for (final PlanetDegree h : this.getOwnedHousesBySign(plnt)) {
					final int p2 = dispositor.planet.getName();
					// onlyPlanets is false here because h is a house.
					if (this.inAspect(h.getName(), p2, false)) {
						t.passedHouses.add(h.getIngress(null, null));
					}
				}
				final List<Triple> active = t.computeTriplesWithActiveHouse(this);
				if (active.isEmpty()) {
					list.add(t);
				} else {
					for (final Triple triple : active) {
						this.addInfluencedHouses(triple);
						list.add(triple);
					}

				}
			}
		}
		return list;
	}

	/**
	 * Scores every other house, and each of its sign rulers, against the three bodies of the
	 * Triple. The scores are four-character flag strings whose characters are, in order,
	 * rulership, join, active aspect and stored aspect. A house and ruler that meet all eight join
	 * and aspect conditions go into subHouses as merged items. Failing that, a weaker test can
	 * place them in influencedHouses.
	 */
	private void addInfluencedHouses(final Triple t) {
		for (final PlanetDegree h : this.houseVsRulersMap.keySet()) {
			final Ingress hIngress = h.getIngress(null, null);
			// The Triple's own house and its passed houses are skipped. When t.house is null
			// nothing is skipped, passed houses included.
			if (t.house != null) {
				if (t.house.equals(hIngress) || t.passedHouses.contains(hIngress)) {
					continue;
				}
			}
			for (final PlanetWithRelations ruler : this.houseVsRulersMap.get(h)) {
				// Only sign rulers of the external house are scored, so a house with two sign
				// rulers is scored twice.
				if (!ruler.relations.contains(Relation.SIGN_RULER)) {
					continue;
				}
				final int externalHouseRuler = ruler.planet.getName();
				final int externalHouse = h.getName();
				final int tripleDispositor = t.natalDispositor.planet;
				final int tripleDispositorPair = t.natalDispositorPair.planet;
				final int tripleRuler = t.natalPlanet.planet;

				final String houseVsTripleRuler = this.getHouseRelationsAsBinraryNumber(externalHouse, tripleRuler);

				final String houseVsTripleDispositor = this.getHouseRelationsAsBinraryNumber(externalHouse,
						tripleDispositor);
				final String houseVsTripleDispositorPair = this.getHouseRelationsAsBinraryNumber(externalHouse,
						tripleDispositorPair);

				final String rlrVsTripleRuler = this.getPlanetRelationsAsBinraryNumber(externalHouseRuler, tripleRuler);

				final String rlrVsTripleDispositor = this.getPlanetRelationsAsBinraryNumber(externalHouseRuler,
						tripleDispositor);
				final String rlrVsTripleDispositorPair = this.getPlanetRelationsAsBinraryNumber(externalHouseRuler,
						tripleDispositorPair);

				// Each of these strings gathers one character position across the ruler, the
				// dispositor and the dispositor pair. The tests below read the flag strings
				// directly, not these.
				final String overviewOfConnectionWithHouse = "" + houseVsTripleRuler.charAt(0)// rulership
						+ houseVsTripleDispositor.charAt(0) + houseVsTripleDispositorPair.charAt(0);
				final String rulership = "" + houseVsTripleRuler.charAt(1) // join
						+ houseVsTripleDispositor.charAt(1) + houseVsTripleDispositorPair.charAt(1);
				final String activeAspectPassing = "" + houseVsTripleRuler.charAt(2) // active
						// aspect
						+ houseVsTripleDispositor.charAt(2) + houseVsTripleDispositorPair.charAt(2);
				final String aspectPassing = "" + houseVsTripleRuler.charAt(3) // aspect
						+ houseVsTripleDispositor.charAt(3) + houseVsTripleDispositorPair.charAt(3);

				final String overviewOfConnectionWithRuler = "" + rlrVsTripleRuler.charAt(0) + rlrVsTripleDispositor.charAt(0)
						+ rlrVsTripleDispositorPair.charAt(0);
				final String rulershipRulerVsHoue = "" + rlrVsTripleRuler.charAt(1) + rlrVsTripleDispositor.charAt(1)
						+ rlrVsTripleDispositorPair.charAt(1);
				final String activeAspectPassingRuler = "" + rlrVsTripleRuler.charAt(2) + rlrVsTripleDispositor.charAt(2)
						+ rlrVsTripleDispositorPair.charAt(2);
				final String activeAspectPassingAsp = "" + rlrVsTripleRuler.charAt(3) + rlrVsTripleDispositor.charAt(3)
						+ rlrVsTripleDispositorPair.charAt(3);

				// A join here means rulership or join (position 0 or 1), and an aspect means
				// position 3, the stored aspect, not the active one at position 2. The dispositor
				// tests pass if either the dispositor or its pair qualifies. Example: house
				// strings '0101', '1000' and '0000' give houseJoinsRuler, houseAspsRuler and
				// houseJoinsDisp true, but houseAspsDisp false.
				final boolean houseJoinsRuler = (houseVsTripleRuler.charAt(0) == '1')
						|| (houseVsTripleRuler.charAt(1) == '1');
				final boolean houseAspsRuler = houseVsTripleRuler.charAt(3) == '1';
				final boolean houseJoinsDisp = (houseVsTripleDispositor.charAt(0) == '1')
						|| (houseVsTripleDispositor.charAt(1) == '1')
						|| (houseVsTripleDispositorPair.charAt(0) == '1')
						|| (houseVsTripleDispositorPair.charAt(1) == '1');
				final boolean houseAspsDisp = (houseVsTripleDispositor.charAt(3) == '1')
						|| (houseVsTripleDispositorPair.charAt(3) == '1');

				final boolean rlrJoinsRuler = (rlrVsTripleRuler.charAt(0) == '1') || (rlrVsTripleRuler.charAt(1) == '1');
				final boolean rlrAspsRuler = (rlrVsTripleRuler.charAt(3) == '1');
				final boolean rlrJoinsDisp = (rlrVsTripleDispositor.charAt(0) == '1')
						|| (rlrVsTripleDispositor.charAt(1) == '1')
						|| (rlrVsTripleDispositorPair.charAt(0) == '1')
						|| (rlrVsTripleDispositorPair.charAt(1) == '1');
				final boolean rlrAspsDisp = (rlrVsTripleDispositor.charAt(3) == '1')
						|| (rlrVsTripleDispositorPair.charAt(3) == '1');
				if (houseJoinsRuler && houseJoinsDisp && houseAspsRuler && houseAspsDisp && rlrJoinsRuler
						&& rlrJoinsDisp && rlrAspsRuler && rlrAspsDisp) {
					final NatalFeatureItem nfi = new NatalFeatureItem();
					nfi.isMergedItem = true;
					nfi.house = PlanetDegree.getPlanetNameString(externalHouse);
					nfi.planet = Util.getPlanetName(externalHouseRuler);
					nfi.houseRelationsWithTriple = "" + houseVsTripleRuler + ", " + houseVsTripleDispositor + ", "
							+ houseVsTripleDispositorPair;
					nfi.planetRelationsWithTriple = "" + rlrVsTripleRuler + ", " + rlrVsTripleDispositor + ", "
							+ rlrVsTripleDispositorPair;

					t.subHouses.add(nfi);
				} else {

					// The weaker test needs the house to reach the ruler, the dispositor and the
					// pair, each on its own. The ruler of the house only needs to reach the
					// Triple's ruler or either dispositor. With the example above the test fails,
					// because the pair string '0000' has no flag set.
					final boolean houseRulerPassed = houseJoinsRuler || houseAspsRuler;
					final boolean houseDispPassed = (houseVsTripleDispositor.charAt(0) == '1')
							|| (houseVsTripleDispositor.charAt(1) == '1')
							|| (houseVsTripleDispositor.charAt(3) == '1');
					final boolean houseDispPairPassed = (houseVsTripleDispositorPair.charAt(0) == '1')
							|| (houseVsTripleDispositorPair.charAt(1) == '1')
							|| (houseVsTripleDispositorPair.charAt(3) == '1');

					final boolean rlrRulerPassed = rlrJoinsRuler || rlrAspsRuler;
					final boolean rlrDispPassed = rlrJoinsDisp || rlrAspsDisp;
					if (houseRulerPassed && houseDispPassed && houseDispPairPassed && (rlrRulerPassed || rlrDispPassed)) {
						final NatalFeatureItem nfi = new NatalFeatureItem();
						nfi.isInfluencedItem = true;
						nfi.house = PlanetDegree.getPlanetNameString(externalHouse);
						nfi.planet = Util.getPlanetName(externalHouseRuler);
						nfi.houseRelationsWithTriple = "" + houseVsTripleRuler + ", " + houseVsTripleDispositor + ", "
								+ houseVsTripleDispositorPair;
						nfi.planetRelationsWithTriple = "" + rlrVsTripleRuler + ", " + rlrVsTripleDispositor + ", "
								+ rlrVsTripleDispositorPair;
						t.influencedHouses.add(nfi);
					}
				}
			}
		}
	}

	/**
	 * The same body gives '1111'. Otherwise the characters are rulership (any stored relation),
	 * join, active aspect in either direction from AspectFinder.activePlanetAsps, and stored
	 * aspect. Since onlyPlanets is true, a house gives 0 for the map-based flags. Example: '1010'
	 * means related by rulership and actively aspecting, with no occupant join and no stored
	 * aspect.
	 */
	public String getPlanetRelationsAsBinraryNumber(final int planet, final int planet2) {
		if (planet == planet2) {
			return "1111";
		}
		final int rlrship = this.inRulershipIncludeNavamsa(planet, planet2, true) ? 1 : 0;
		final int join = this.join(planet, planet2, true) ? 1 : 0;
		final int aspect = this.inAspect(planet, planet2, true) ? 1 : 0;
		final int activeAspect = AspectFinder.activePlanetAsps.get(planet).contains(planet2)
				|| AspectFinder.activePlanetAsps.get(planet2).contains(planet) ? 1 : 0;
		return "" + rlrship + join + activeAspect + aspect;
	}

	/**
	 * Same character order, with the house first. The join flag needs a sign-in-sign occupant
	 * entry, as signJoin requires, and the active aspect is read only in the house-to-planet
	 * direction.
	 */
	public String getHouseRelationsAsBinraryNumber(final int house, final int planet2) {
		final int rlrship = this.inRulershipIncludeNavamsa(house, planet2, false) ? 1 : 0;
		final int activeAspect = AspectFinder.activeHouseAsps.get(house).contains(planet2) ? 1 : 0;
		final int join = this.signJoin(house, planet2, false) ? 1 : 0;
		final int aspect = this.inAspect(house, planet2, false) ? 1 : 0;
		return "" + rlrship + join + activeAspect + aspect;
	}

	/**
	 * A single sign ruler at the exact degree through Computations.getSignRuler, not the
	 * orb-widened set. An unknown name makes the lookup return null, and the degree read then
	 * fails.
	 */
	public int getDispositor(final int planetOrHouse) {
		if (!PlanetDegree.isHouse(planetOrHouse)) {
			return Computations.getSignRuler((this.getPlanetByName(planetOrHouse)).getDegree());
		}
		return Computations.getSignRuler((this.getHouseByName(planetOrHouse)).getDegree());
	}

	// returns the sign dispositees and the houses ruled by sign; empty for a house
	public Set<Integer> getDispositees(final int planetOrHouse) {
		// Planet and house names share one integer set and are told apart later with
		// PlanetDegree.isHouse. The containsKey check skips the dispositee loop for a body that is
		// not a planet key.
		final Set<Integer> dispositees = new HashSet<Integer>();
		if (planetOrHouse == -1) {
			return dispositees;
		}
		if (!PlanetDegree.isHouse(planetOrHouse)) {
			final PlanetDegree pd = this.getPlanetByName(planetOrHouse);
			if (this.planetVsDispositeesMap.containsKey(pd)) {
				for (final PlanetWithRelations pwr : this.planetVsDispositeesMap.get(pd)) {
					if (pwr.relations.contains(Relation.DISPOSITEE_BY_SIGN)) {
						dispositees.add(pwr.planet.getName());
					}
				}
			}
			for (final PlanetDegree hse : this.houseVsRulersMap.keySet()) {
				for (final PlanetWithRelations rlr : this.houseVsRulersMap.get(hse)) {
					if (rlr.relations.contains(Relation.SIGN_RULER) && (rlr.planet.getName() == pd.getName())) {
						dispositees.add(hse.getName());
					}
				}
			}
		}

		return dispositees;
	}

	/**
	 * Scans Computations.allPlanets rather than the map keys and adds each planet whose
	 * orb-widened sign rulers include plnt. Every listed planet must resolve through
	 * getPlanetByName.
	 */
	public Set<Integer> getDispositeesWithOrb(final int plnt) {
		final HashSet<Integer> dispositees = new HashSet<Integer>();
		for (final int p : Computations.allPlanets) {
			final Set<Integer> c = Computations.getSignRulersWithOrb(this.getPlanetByName(p).getDegree());
			for (final int rlr : c) {
				if (rlr == plnt) {
					dispositees.add(p);
				}
			}
		}
		return dispositees;
	}

	/**
	 * Widens the scan to Computations.allPlanetsWithNode and Computations.houses, reading
	 * positions from the given lists rather than from this object's maps. An empty list on either
	 * side gives an empty set.
	 */
	public Set<Integer> getAllDispositeesWithOrb(final int plnt, final ArrayList<PlanetDegree> planets,
			final ArrayList<PlanetDegree> houses) {
		final HashSet<Integer> dispositees = new HashSet<Integer>();
		if (planets.isEmpty() || houses.isEmpty()) {
			return dispositees;
		}
		for (final int p : Computations.allPlanetsWithNode) {
			final Set<Integer> c = Computations.getSignRulersWithOrb(this.getPlanetByName(p, planets).getDegree());
			for (final int rlr : c) {
				if (rlr == plnt) {
					dispositees.add(p);
				}
			}
		}
		for (final int p : Computations.houses) {
			final Set<Integer> c = Computations.getSignRulersWithOrb(this.getHouseByName(p, houses).getDegree());
			for (final int rlr : c) {
				if (rlr == plnt) {
					dispositees.add(p);
				}
			}
		}
		return dispositees;
	}

	/**
	 * Static form that reads positions from pds; every name in Computations.allPlanets must be
	 * present in it.
	 */
	public static Set<Integer> getDispositeesWithOrb(final int plnt, final ArrayList<PlanetDegree> pds) {
		final HashSet<Integer> dispositees = new HashSet<Integer>();
		for (final int p : Computations.allPlanets) {
			final Set<Integer> c = Computations.getSignRulersWithOrb(ProfileData.getPlanetByName(p, pds).getDegree());
			for (final int rlr : c) {
				if (rlr == plnt) {
					dispositees.add(p);
				}
			}
		}
		return dispositees;
	}

	/**
	 * Orb-widened sign rulers of the body's degree, so there can be more than one near a sign
	 * boundary.
	 */
	public Set<Integer> getDispositorsWithOrb(final int planetOrHouse) {

		if (!PlanetDegree.isHouse(planetOrHouse)) {
			final Set<Integer> disps = Computations.getSignRulersWithOrb((this.getPlanetByName(planetOrHouse))
					.getDegree());
			return disps;
		}
		final Set<Integer> disps = Computations.getSignRulersWithOrb((this.getHouseByName(planetOrHouse)).getDegree());
		return disps;
	}

	public Set<Integer> getDispositorsWithOrb(final PlanetDegree planetOrHouse) {
		final Set<Integer> disps = Computations.getSignRulersWithOrb(planetOrHouse.getDegree());
		return disps;
	}

	/**
	 * Caches getDispositeesWithOrb results per body in disositeesWithOrbMap. An empty result adds
	 * no entries, so containsKey stays false and that body is recomputed on every call.
	 */
	public Set<Integer> getRulerships(final int planetOrHouse) {
		if (this.disositeesWithOrbMap.containsKey(planetOrHouse)) {
			return this.disositeesWithOrbMap.get(planetOrHouse);
		}
		else {
			Set<Integer> disps = this.getDispositeesWithOrb(planetOrHouse);
			this.disositeesWithOrbMap.putAll(planetOrHouse, disps);
			return disps;
		}
	}

	/**
	 * Cache for getRulerships; as a HashMultimap it keeps each (body, dispositee) pair once.
	 */
	HashMultimap<Integer, Integer> disositeesWithOrbMap = HashMultimap.create();

	/**
	 * Each body stands for itself plus its orb dispositees. The pair is related when the two
	 * groups share a member, or when AspectFinder.inAspect finds p in aspect with q's group.
	 * Example: if p and q both disposit X, the groups {p, X} and {q, X} share X, and the result is
	 * true without any aspect check.
	 */
	public boolean inAspectOrRulership(final int p, final int q) {
		final Set<Integer> rulershipsP = this.getRulerships(p);
		rulershipsP.add(p);
		final Set<Integer> rulershipsQ = this.getRulerships(q);
		rulershipsQ.add(q);

		final Collection<Integer> c = CollectionUtils.intersection(rulershipsP, rulershipsQ);
		if (c.size() > 0) {
			return true;
		} else {
			final boolean inAsp = AspectFinder.inAspect(p, rulershipsQ);
			if (inAsp) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when either body is among the other's orb dispositees, using this object's positions.
	 */
	public boolean inRulership(final int p, final int q) {
		if (this.getDispositeesWithOrb(p).contains(q)) {
			return true;
		}
		if (this.getDispositeesWithOrb(q).contains(p)) {
			return true;
		}
		return false;
	}

	/**
	 * Same two-way test as the instance version, but with positions from the given list.
	 */
	public static boolean inRulership(final int p, final int q, final ArrayList<PlanetDegree> planets) {
		if (ProfileData.getDispositeesWithOrb(p, planets).contains(q)) {
			return true;
		}
		if (ProfileData.getDispositeesWithOrb(q, planets).contains(p)) {
			return true;
		}
		return false;
	}

	/**
	 * Requires isRulerOf to hold in both directions.
	 */
	public static boolean inMutualRulership(final int p, final int q, final ArrayList<PlanetDegree> planets) {

		if (ProfileData.isRulerOf(p, q, planets) && ProfileData.isRulerOf(q, p, planets)) {
			return true;
		}
		return false;
	}

	/**
	 * True when p is among q's orb dispositees, that is, when q is one of p's orb-widened sign
	 * rulers.
	 */
	public boolean isRulerOf(final int p, final int q) {
		final Set<Integer> dispositeesQ = this.getDispositeesWithOrb(q);
		if (dispositeesQ.contains(p)) {
			return true;
		}
		return false;
	}

	/**
	 * Static form of the same test, with positions from the given list.
	 */
	public static boolean isRulerOf(final int p, final int q, final ArrayList<PlanetDegree> planets) {
		final Set<Integer> dispositeesQ = ProfileData.getDispositeesWithOrb(q, planets);
		if (dispositeesQ.contains(p)) {
			return true;
		}
		return false;
	}

	public boolean houseRelatedToHouse(final int selectedHouse, final int natalHouse) {// uses
																						// rulership
																						// sign,
																						// orb
																						// and
																						// aspect
		final PlanetDegree selectedHs = this.getHouseByName(selectedHouse);
		// First looks for any house h whose orb rulers share a ruler with natalHouse's rulers
		// while that shared ruler actively aspects h. It then checks whether one of
		// selectedHouse's own orb rulers actively aspects selectedHouse. Either case gives true.
		final PlanetDegree natalHs = this.getHouseByName(natalHouse);
		final Set<Integer> selectedHsRlrs = Computations.getSignRulersWithOrb(selectedHs.getDegree());
		final Set<Integer> natalHsRlrs = Computations.getSignRulersWithOrb(natalHs.getDegree());
		for (final PlanetDegree h : this.houseVsRulersMap.keySet()) {
			final Set<Integer> hRlrs = Computations.getSignRulersWithOrb(h.getDegree());
			final Collection<Integer> c1 = CollectionUtils.intersection(hRlrs, natalHsRlrs);
			final Collection<Integer> c2 = CollectionUtils.intersection(c1, AspectFinder.activeHouseAsps.get(h
					.getName()));
			if (c2.size() > 0) {
				return true;
			}
		}

		for (final int rlr : selectedHsRlrs) {
			if (AspectFinder.activeHouseAsps.get(selectedHouse).contains(rlr)) {
				return true;
			}
		}

		return false;
	}

	public boolean houseRelatedToHouse(final int selectedHouse, final int natalHouse,
			final ArrayList<PlanetDegree> progHouses, final ArrayList<PlanetDegree> progPlanets) {
		// Returns false for every input; the progressed lists are not read.
		return false;
	}

	/**
	 * Houses whose exact sign matches the sign of the planet's natal degree.
	 */
	public Set<Integer> getAssociatedHouses(final int plnt) {
		final PlanetDegree pd = this.getPlanetByName(plnt);
		final HashSet<Integer> houses = new HashSet<Integer>();
		for (final PlanetDegree house : this.houseVsRulersMap.keySet()) {
			if (Computations.getSign(pd.getDegree()) == Computations.getSign(house.getDegree())) {
				houses.add(house.getName());
			}
		}
		return houses;
	}

	/**
	 * The progressed planet is compared with both natal and progressed houses, the natal planet
	 * only with progressed houses. A planet missing from progPlnts gives an empty set. A house
	 * name matched through both lists appears once in the set.
	 */
	public Set<Integer> getAssociatedHouses(final int plnt, final ArrayList<PlanetDegree> progPlnts,
			final ArrayList<PlanetDegree> progHouses) {
		final PlanetDegree pd = this.getPlanetByName(plnt);
		final PlanetDegree progPd = this.getPlanetByName(plnt, progPlnts);
		final HashSet<Integer> houses = new HashSet<Integer>();
		if (progPd == null) {
			return houses;
		}
		for (final PlanetDegree house : this.houseVsRulersMap.keySet()) {
			if (Computations.getSign(progPd.getDegree()) == Computations.getSign(house.getDegree())) {
				houses.add(house.getName());
			}
		}
		for (final PlanetDegree house : progHouses) {
			if (Computations.getSign(progPd.getDegree()) == Computations.getSign(house.getDegree())) {
				houses.add(house.getName());
			}
			if (Computations.getSign(pd.getDegree()) == Computations.getSign(house.getDegree())) {
				houses.add(house.getName());
			}
		}
		return houses;
	}
}
