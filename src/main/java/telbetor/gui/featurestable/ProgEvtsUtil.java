/*
 * Decides which progressed planets and which houses count as active. It reads the aspect multimaps
 * held statically in AspectFinder, so these must be filled before any call. Activity comes from
 * sign rulership with orb (Computations.getSignRulersWithOrb): a planet rules the other body's
 * sign, or the two share a ruler. The public entry points combine several aspect maps into one
 * set, and the result holds the PlanetDegree objects from the progressed or natal lists.
 */
package telbetor.gui.featurestable;

import telbetor.AspectFinder;
import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;

import com.google.common.collect.ArrayListMultimap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public class ProgEvtsUtil {
	public static Set<PlanetDegree> getActivePlanets(  ArrayList<PlanetDegree> progPlanets, ProfileData pfd ) {
		Set<PlanetDegree> houses = new HashSet<PlanetDegree>();
		// Both passes look at progressed planets as keys: the first against natal planets, the
		// second against progressed planets, as the boolean selects.
		houses.addAll(getActivePlanets(AspectFinder.progPlnt_NatalAsps, false, progPlanets, pfd));
		houses.addAll(getActivePlanets(AspectFinder.progPlnt_ProgAsps,  true,  progPlanets, pfd));
		return houses;
	}
	
	public static Set<PlanetDegree> getActivePlanets( ArrayListMultimap<Integer, Integer> planetAsps, boolean progPlntValue, ArrayList<PlanetDegree> progPlanets, ProfileData pfd )  {
		Set<PlanetDegree> activePlanets = new HashSet<PlanetDegree>();		
		// An empty progressed list returns an empty set at once, since every key is looked up by
		// name in that list.
		if( progPlanets.isEmpty() ) return activePlanets;			
		
		
		// Each entry is one aspect, keyed by a progressed planet, with the aspected planet as its
		// value. Entries with 12 on either side are skipped.
		for( Map.Entry<Integer,Integer> entry : planetAsps.entries() ) {
			if( entry.getKey() == 12 || entry.getValue() == 12 ) continue;
			Set<Integer> rlrs1 = Computations.getSignRulersWithOrb(ProfileData.getPlanetByName(entry.getKey(), progPlanets).getDegree());
			// The key's rulers join its progressed and natal positions, so rulership from either
			// chart position counts.
			rlrs1.addAll(Computations.getSignRulersWithOrb(pfd.getPlanetByName(entry.getKey()).getDegree()));
			Set<Integer> rlrs2 = Computations.getSignRulersWithOrb(pfd.getPlanetByName(entry.getValue() ).getDegree());
			if( progPlntValue)
				rlrs2 = Computations.getSignRulersWithOrb(ProfileData.getPlanetByName(entry.getValue(), progPlanets).getDegree());
		
			
			if( rlrs1.contains(entry.getValue()) ) {				
				activePlanets.add(ProfileData.getPlanetByName(entry.getKey(), progPlanets));				
			}
				
			if( rlrs2.contains(entry.getKey()) ) {
				if( progPlntValue ) activePlanets.add(ProfileData.getPlanetByName(entry.getValue(), progPlanets));
				else				activePlanets.add(pfd.getPlanetByName(entry.getValue()));
			}
			
			// Removing both planets lets the test below count only a third, shared ruler. For
			// example, with key 3 and value 5, rlrs1 {5,7} and rlrs2 {7}: key 3 becomes active at
			// the check above, then {7} against {7} still intersects, so both are added.
			rlrs1.remove(entry.getValue());
			rlrs1.remove(entry.getKey());
			rlrs2.remove(entry.getValue());
			rlrs2.remove(entry.getKey());
			
			if( CollectionUtils.intersection(rlrs1, rlrs2).size() > 0 ) {
				if( progConjunctionValid( entry.getValue(), entry.getKey() ) ) {
					activePlanets.add(ProfileData.getPlanetByName(entry.getKey(), progPlanets));
					if( progPlntValue )
						activePlanets.add(ProfileData.getPlanetByName(entry.getValue(), progPlanets));
					else
						activePlanets.add(pfd.getPlanetByName(entry.getValue()));
				}
			}
				
		}
		
		return activePlanets;
	}
	
	/**
	 * Returns false only for a planet paired with itself at id 5 or higher. So (5,5) is false,
	 * while (4,4) and (3,6) are true.
	 */
	public static boolean progConjunctionValid( int planet1, int planet2 ) {
		if( planet1 == planet2 && planet1 >= 5 )
			return false;
		return true;
	}
	
	public static Set<PlanetDegree> getNatalActiveHouses(  ArrayList<PlanetDegree> progHouses , ArrayList<PlanetDegree> progPlanets, ProfileData pfd ) {
		Set<PlanetDegree> houses = new HashSet<PlanetDegree>();
		if( progHouses.isEmpty() ) return houses;
		// The three passes cover a progressed house against natal planets, a progressed house
		// against progressed planets, and a natal house against progressed planets. The last
		// argument, true, keeps to natal rulers only.
		houses.addAll(getActiveHouses(AspectFinder.progHouse_NatalAsps, true, false, progHouses, progPlanets, pfd, true));
		houses.addAll(getActiveHouses(AspectFinder.progHouse_ProgAsps,  true, true,  progHouses, progPlanets, pfd, true));
		houses.addAll(getActiveHouses(AspectFinder.natalHouse_ProgAsps, false, true, progHouses, progPlanets, pfd, true));
		return houses;
	}
	
	public static Set<PlanetDegree> getProgActiveHouses(  ArrayList<PlanetDegree> progHouses , ArrayList<PlanetDegree> progPlanets, ProfileData pfd ) {
		Set<PlanetDegree> houses = new HashSet<PlanetDegree>();
		if( progHouses.isEmpty() ) return houses;
		// With false, the rulers of the progressed house are added too. In the third pass
		// progHouseKey is false, so that call returns an empty set.
		houses.addAll(getActiveHouses(AspectFinder.progHouse_NatalAsps, true, false, progHouses, progPlanets, pfd, false));
		houses.addAll(getActiveHouses(AspectFinder.progHouse_ProgAsps,  true, true,  progHouses, progPlanets, pfd, false));
		houses.addAll(getActiveHouses(AspectFinder.natalHouse_ProgAsps, false, true, progHouses, progPlanets, pfd, false));
		
		return houses;
	}
	
	/**
	 * From the given house-planet aspects establish if the house should be considered active.
	 * @param houseAsps
	 * @param progHouseKey
	 * @param progPlntValue
	 * @param progHouses
	 * @param progPlanets
	 * @param natalRuler	true to use only the natal rulers of the house, false to add its progressed rulers as well
	 * @return the active houses
	 */
	public static Set<PlanetDegree> getActiveHouses( ArrayListMultimap<Integer, Integer> houseAsps, boolean progHouseKey, boolean progPlntValue, ArrayList<PlanetDegree> progHouses, ArrayList<PlanetDegree> progPlanets, ProfileData pfd, boolean natalRuler )  {
		// Each house key's aspecting planets are checked in list order. A house turns active when
		// the planet rules the house's sign, or when it conjoins the house and its own sign rulers
		// share one with the house's rulers. The first hit adds the house and moves on to the next
		// house.
		Set<PlanetDegree> activeHouses = new HashSet<PlanetDegree>();
		// Planet names are gathered here: direct rulers go into activators, and the ruler credited
		// through a conjunction goes into indirectActivators unless it is already a direct
		// activator.
		Set<String> activators = new HashSet<String>();
		Set<String> indirectActivators = new HashSet<String>();
		
		for( int house : houseAsps.keySet() ) {
			List<Integer> planets = houseAsps.get(house);
			
			for( int planet : planets ) {
				PlanetDegree housePd = pfd.getHouseByName(house); 
				PlanetDegree planetPd = pfd.getPlanetByName(planet);
				// Rulers come from the natal house degree before housePd may be swapped for its
				// progressed counterpart below. This is what lets the later removeAll tell natal
				// rulers apart from progressed ones.
				Set<Integer> natalRulers = Computations.getSignRulersWithOrb(housePd.getDegree());
				if( progHouseKey ) 
					housePd = pfd.getHouseByName(housePd.getName(), progHouses);
				if( progPlntValue ) 
					planetPd = ProfileData.getPlanetByName(planetPd.getName(), progPlanets );
				// Working on a copy keeps natalRulers whole for the subtraction below.
				Set<Integer> rulers = new HashSet<Integer> (natalRulers);
									
				if( natalRuler ) {
					if( rulers.contains(planet) || (AspectFinder.areInConjunction(housePd.getDegree(), planetPd.getDegree()) && (CollectionUtils.intersection(Computations.getSignRulersWithOrb(planetPd.getDegree()), rulers).size() > 0)) ) { 
						if( rulers.contains(planet) ) {
							indirectActivators.remove(planet);
							activators.add(Util.getPlanetName(planet));
						}							
						else {
							int rlr;
							// Two rulers resolve to 7 when 7 is among them, and to 8 otherwise. A
							// single ruler is taken as it stands.
							if( rulers.size() == 2 ) { // case double ruly
								if( rulers.contains(7) ) {
									rlr = 7;
								} else
									rlr = 8;
							} else
								rlr = rulers.iterator().next();								

							if( !activators.contains(Util.getPlanetName(rlr)) )
								indirectActivators.add(Util.getPlanetName(rlr));
						}
						
						// housePd is the progressed house object when progHouseKey is set, so the
						// result holds whichever chart position was tested.
						activeHouses.add(housePd);
				
						// A house needs one activating planet, so the remaining planets for it are
						// skipped.
						break;
					}
				} else {
					// Without a progressed house there are no progressed rulers to add. The call
					// then returns an empty set, and any houses collected so far are dropped.
					if( !progHouseKey ) return new HashSet<PlanetDegree>();
					// housePd now holds the progressed degree, so these are the rulers of the
					// progressed house, and only the ones new compared with the natal rulers are
					// added.
					Set<Integer> progRulers = Computations.getSignRulersWithOrb(housePd.getDegree());
					progRulers.removeAll(natalRulers);
					rulers.addAll(progRulers);
					
					if( rulers.contains(planet) || (AspectFinder.areInConjunction(housePd.getDegree(), planetPd.getDegree()) && (CollectionUtils.intersection(Computations.getSignRulersWithOrb(planetPd.getDegree()), rulers).size() > 0)) ) {
						if( rulers.contains(planet) ) {
							indirectActivators.remove(planet);
							activators.add(Util.getPlanetName(planet));
						}
						else {
							int rlr;
							if( rulers.size() == 2 ) { // case double ruly
								if( rulers.contains(7) ) {
									rlr = 7;
								} else
									rlr = 8;
							} else
								rlr = rulers.iterator().next();

							if( !activators.contains(Util.getPlanetName(rlr)) )
								indirectActivators.add(Util.getPlanetName(rlr));
						}

						activeHouses.add(housePd);
				
						break;
					} 
				}
			}
		}
		
		return activeHouses;
	}
	
	public static void clear() {
		
	}
}
