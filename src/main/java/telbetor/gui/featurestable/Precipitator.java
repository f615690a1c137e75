/*
 * Finds pairs of planets that both aspect a house, where one is in rulership of the other and at
 * least one rules the house with orb. printPrecipitations records each hit as an "A-B" key mapped
 * to the house name, in a multimap that prints once after the natal pass. A second pass adds hits
 * from the natal and progressed planets together to the same multimap, so the second printout also
 * holds every natal entry. printPrecipitations2 walks each house ruler and that ruler's own rulers
 * instead. The private helpers turn a planet's or a house's occupancy into strings.
 */
package telbetor.gui.featurestable;

import telbetor.AspectFinder;
import telbetor.PlanetDegree;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;

import com.google.common.collect.HashMultimap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Precipitator {

	public static void printPrecipitations(ProfileData pfd,  ArrayList<PlanetDegree> natalHouses,  ArrayList<PlanetDegree> natalPlanets, ArrayList<PlanetDegree> progHouses, ArrayList<PlanetDegree> progPlanets) {
		// HashMultimap keeps one copy of each identical key and house pair, so a pair found in
		// both passes for the same house shows once.
		HashMultimap<String, String> output = HashMultimap.create();
		for( int h : Util.allHouses) {
			Set<Integer> houseRulers = pfd.getDispositorsWithOrb(h);
			List<Integer> asps = new ArrayList<Integer>();
			asps.addAll(AspectFinder.getAllAspectorsForHouse(h));
			StringBuffer bfr = new StringBuffer();
			bfr.append(Util.getHouseName(h)+" -> ");
			for( int asp : asps )
				bfr.append(PlanetDegree.getPlanetNameString(asp)+" ");
			
			// With j starting at i+1, each unordered pair is tested once, in the order the
			// aspectors were listed. So the key reads "A-B" by list position and never also as
			// "B-A".
			for( int i=0; i<asps.size(); i++ )
				for( int j=i+1; j<asps.size(); j++ ) {
					int asp1 = asps.get(i);
					int asp2 = asps.get(j);
					if( pfd.inRulership(asp1, asp2) ) 
						if( houseRulers.contains(asp1) || houseRulers.contains(asp2) ) {
							bfr.append(" ["+PlanetDegree.getPlanetNameString(asp1)+"-"+PlanetDegree.getPlanetNameString(asp2)+"]");
							output.put(PlanetDegree.getPlanetNameString(asp1)+"-"+PlanetDegree.getPlanetNameString(asp2), Util.getHouseName(h));
						}				
				}
		}
		System.out.println("only natals: "+output);
		// with progresseds		
		for( int h : Util.allHouses) {
			Set<Integer> houseRulers = pfd.getDispositorsWithOrb(h);
			List<Integer> asps = new ArrayList<Integer>();
			asps.addAll(AspectFinder.getAllAspectorsForHouse(h));
			StringBuffer bfr = new StringBuffer();
			bfr.append(Util.getHouseName(h)+" -> ");
			for( int asp : asps ) {}
			
			for( int i=0; i<asps.size(); i++ )
				for( int j=i+1; j<asps.size(); j++ ) {
					int asp1 = asps.get(i);
					int asp2 = asps.get(j);
					// The combined list holds natal positions first, then progressed ones. The
					// static inRulership judges rulership from this list rather than from pfd's
					// own data.
					ArrayList<PlanetDegree> progAndNatal = new ArrayList<PlanetDegree>();
					progAndNatal.addAll(natalPlanets);
					progAndNatal.addAll(progPlanets);
					if( ProfileData.inRulership(asp1, asp2, progAndNatal) )
							if( houseRulers.contains(asp1) || houseRulers.contains(asp2) )
								output.put(PlanetDegree.getPlanetNameString(asp1)+"-"+PlanetDegree.getPlanetNameString(asp2), Util.getHouseName(h));												
				}							
		}
		System.out.println("natals+progressed "+output);
		System.out.println("----");
	}
	
	private static String separator      = ",";
	
	
	/**
	 * For every house, each ruler r and each ruler rr of r is checked. active stays true once r or
	 * rr aspects the house, and rrAspect holds whether r and rr aspect each other. getRRHouses
	 * lists the houses in which r and rr stand.
	 */
	public static void printPrecipitations2(ProfileData pfd,  ArrayList<PlanetDegree> natalHouses,  ArrayList<PlanetDegree> natalPlanets, ArrayList<PlanetDegree> progHouses, ArrayList<PlanetDegree> progPlanets) {
		HashMultimap<String, String> output = HashMultimap.create();
		for( int h : Util.allHouses) {
			List<Integer> asps = new ArrayList<Integer>();
			asps.addAll(AspectFinder.getAllAspectorsForHouse(h));
			boolean active = false;
			boolean rrAspect = false;
			// go through the rulers of the house			
			Set<Integer> houseRulers = pfd.getDispositorsWithOrb(h);
			for( int r : houseRulers ) {
				// go through the rulers of the ruler
				Set<Integer> rRulers = pfd.getDispositorsWithOrb(r);
				for( int rr : rRulers ) {			
					if(  asps.contains(r)||asps.contains(rr) )
						active = true;				
					rrAspect = pfd.planetsInAsp(r, rr);	
					List<String> rrHouses = getRRHouses(r, rr, natalHouses, natalPlanets, pfd);					
					for( String s : rrHouses ) {
						
					}
				}								
			}
		}
	}
	
	/**
	 * Always returns two strings: the ruler's houses first, then the ruler-of-ruler's. Either
	 * string is empty when that planet occupies no house.
	 */
	private static List<String> getRRHouses( int ruler, int rRuler, ArrayList<PlanetDegree> natalHouses,  ArrayList<PlanetDegree> natalPlanets, ProfileData pfd) {
		List<String> rrHouses = new ArrayList<String>();
		rrHouses.add(getConjHousesForPlanet(ruler, natalHouses, natalPlanets, pfd));
		rrHouses.add(getConjHousesForPlanet(rRuler, natalHouses, natalPlanets, pfd));
		return rrHouses;
	}
	
	/**
	 * Scans every house and appends the name of each house the planet occupies with orb, followed
	 * by ";". A "*" goes before the ";" when pfd reports the house and planet in aspect. For
	 * example, a planet in house H1 with aspect and H2 without gives "H1*;H2;".
	 */
	private static String getConjHousesForPlanet( int planet, ArrayList<PlanetDegree> natalHouses,  ArrayList<PlanetDegree> natalPlanets, ProfileData pfd) {
		StringBuffer sbf = new StringBuffer("");
		for( int h : Util.allHouses) {
			Set<Integer> planets = pfd.getHouseOccupantsWithOrb(h, natalHouses, natalPlanets) ;
			if( planets.contains(planet) ) 
				if( pfd.houseAndPlanetInAsp(h, planet) )
					sbf.append(Util.getHouseName(h)+"*;");
				else
					sbf.append(Util.getHouseName(h)+";");			
		}
		return sbf.toString();
	}
	
	/**
	 * Returns the number of occupants with orb as a decimal string, such as "3" for three planets.
	 */
	private static String getHouseOccs( int house, ArrayList<PlanetDegree> natalHouses,  ArrayList<PlanetDegree> natalPlanets, ProfileData pfd) {
		Set<Integer> planets = pfd.getHouseOccupantsWithOrb(house, natalHouses, natalPlanets);
		StringBuffer sbf = new StringBuffer("[");
		for( int planet : planets ) 
			sbf.append(PlanetDegree.getPlanetNameString(planet)+" ");		
		sbf.append("]");
		return planets.size()+"";
	}
	
	/**
	 * Counts only those occupants that houseAndPlanetInAsp reports in aspect with the house. It
	 * gives "0" when there are none.
	 */
	private static String getHouseOccsWithConj( int house, ArrayList<PlanetDegree> natalHouses, 
																ArrayList<PlanetDegree> natalPlanets, ProfileData pfd) {
		Set<Integer> planets = pfd.getHouseOccupantsWithOrb(house, natalHouses, natalPlanets);
		int size = 0;
		StringBuffer sbf = new StringBuffer("["); 
		for( int planet : planets ) 			
			if( pfd.houseAndPlanetInAsp(house, planet) ) {
				sbf.append(PlanetDegree.getPlanetNameString(planet)+" ");
				size++;
			}			
		sbf.append("]");
		return size+"";
	}		
}
