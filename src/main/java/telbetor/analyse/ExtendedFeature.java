/*
 * Holds a ruler planet number, its dispositees and houses, and splits or regroups that feature
 * against a profile. computeSignWiseFeatures makes one feature per ruler sign that holds
 * dispositees. computeHouses2 makes one feature per distinct set of dispositees joined to houses
 * the ruler owns, and both methods copy ruler and isActivation. Equality and hashing use only
 * ruler, dispositees and houses, so sign and isActivation never tell two features apart in a set.
 * naturalAggravations is built once and then reused.
 */
package telbetor.analyse;

import telbetor.Computations;
import telbetor.PlanetDegree;

import com.google.common.collect.HashMultimap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.Interval;

public class ExtendedFeature  {
	/**
	 * A ruler of -1 means there is none, and toLongString and toShortString then print no ruler
	 * name.
	 */
	public int ruler = -1;
	public Set<Integer> dispositees = new HashSet<Integer>();
	public Set<Integer> houses = new HashSet<Integer>();
	public boolean isActivation = false;
	public List<Aggravation> naturalAggravations;

	/**
	 * Stays -1 except on the copies made by computeSignWiseFeatures.
	 */
	public int sign = -1;
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((houses == null) ? 0 : houses.hashCode());
		result = prime * result + ruler;
		result = prime
				* result
				+ ((dispositees == null) ? 0 : dispositees.hashCode());
		return result;
	}
	
	public Set<ExtendedFeature> computeSignWiseFeatures(ProfileData pfd) {
		HashMultimap<Integer, Integer> signDispositees = HashMultimap.create();
		
		// Only the signs ruled by the ruler are considered, and they are collected in a set for
		// lookup.
		int[] signs = Computations.getSignsForRuler(ruler);
		Set<Integer> signset = new HashSet<Integer>();
		for (int s : signs) {
			signset.add(s);
		}
		
		HashMultimap<Integer, Integer> signPlanets = HashMultimap.create();
		HashMultimap<Integer, Integer> signHouses = HashMultimap.create();
		
		// A dispositee is kept under every sign returned for its degree that is also a ruler sign,
		// so one planet can fall under two signs.
		for (int d : dispositees) {
			for (int sign : Computations.getSigns(pfd.getPlanetByName(d).getDegree())) {
				if (signset.contains(sign)) {
					signPlanets.put(sign, d);
				}	
			}
		}
		
		for (PlanetDegree h : pfd.getHouses()) {
			for (int sign : Computations.getSigns(h.getDegree())) {
				if (signset.contains(sign)) {
					signHouses.put(sign, h.getName());
				}	
			}
		}
		
		Set<ExtendedFeature> newFeatures = new HashSet<ExtendedFeature>();
		
		for (int sign : signset) {
			// Signs without dispositees produce no feature, even when houses lie in them.
			if (signPlanets.get(sign) != null && signPlanets.get(sign).size() > 0) {
				ExtendedFeature ef = new ExtendedFeature();
				
				ef.isActivation = isActivation;
				ef.ruler = ruler;
				ef.sign = sign;
				ef.houses.addAll(signHouses.get(sign));
				ef.dispositees.addAll(signPlanets.get(sign));
				
				if (ef.dispositees.size() > 0) {
					// Features for two signs with the same dispositees and houses are equal, so
					// the set keeps only one of them.
					newFeatures.add(ef);
				}
			}
		}
		
		
		
		return newFeatures;
	}
		
	public Set<ExtendedFeature> computeHouses2(ProfileData pfd) {
		HashMultimap<String, Integer> planetsHouseMap = HashMultimap.create();
		
		List<Integer> selectedPlanets = new ArrayList<Integer>();
		
		for (PlanetDegree h : pfd.getOwnedHouses(pfd.getPlanetByName(ruler))) {
			// The list is reused for every house, and clearing it keeps each house's planets
			// separate.
			selectedPlanets.clear();
			
			for (int p : dispositees) {
				if (pfd.join(p, h.getName(), false) && !selectedPlanets.contains(p)) {
					selectedPlanets.add(p);
				}
			}
			
			if (selectedPlanets.size() > 0) {
				Collections.sort(selectedPlanets);
				// The sorted list becomes a key such as "3, 5" for planets 3 and 5. Houses joined
				// by exactly the same planets therefore share one key and end up in one feature.
				planetsHouseMap.put(selectedPlanets.toString().replace("[", "").replace("]", ""), h.getName());
			}
		}
			
		Set<ExtendedFeature> newFeatures = new HashSet<ExtendedFeature>();
		
		for (String planets : planetsHouseMap.keySet()) {
			// Splitting "3, 5" on commas gives "3" and " 5". Trimming before parsing handles the
			// space, and the length check skips empty parts.
			String[] ps = planets.split(",");
			ExtendedFeature ef = new ExtendedFeature();
			
			ef.isActivation = isActivation;
			ef.ruler = ruler;

			ef.houses.addAll(planetsHouseMap.get(planets));
			
			for (String p : ps) {
				if (p.trim().length() > 0) {
					ef.dispositees.add(Integer.parseInt(p.trim()));
				}
			}
			
			if (ef.dispositees.size() > 0) {
				newFeatures.add(ef);
			}
		}
		
		
		return newFeatures;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExtendedFeature other = (ExtendedFeature) obj;
		if (houses == null) {
			if (other.houses != null)
				return false;
		} else if (!houses.equals(other.houses))
			return false;
		if (ruler != other.ruler)
			return false;
		if (dispositees == null) {
			if (other.dispositees != null)
				return false;
		} else if (!dispositees.equals(other.dispositees))
			return false;
		return true;
	}

	public boolean isExistingActivation(Set<Activation> activations) {
		// A feature with no dispositees counts as existing. With one dispositee, it counts when
		// that dispositee is the ruler itself or an activation links it to the ruler in either
		// order. Two or more dispositees give false.
		if (dispositees.isEmpty()) return true;
		if (dispositees.size() == 1) {
			if (dispositees.contains(ruler)) {
				return true;
			}
			int p = dispositees.iterator().next();
			for (Activation a: activations) {
				if (ruler == a.planet1 && p == a.planet2) {
					return true;
				}
				if (ruler == a.planet2 && p == a.planet1) {
					return true;
				}
			}
		}
		
		
		
		return false;
	}

	@Override
	public String toString() {
		return "ExtendedFeature [planet=" + ruler + ", planets=" + dispositees + ", houses=" + houses + "]";
	}
	
	public String toLongString() {
		String text = "";
		if (ruler != -1) {
			text = PlanetDegree.getPlanetNameString(ruler);
		}
		text +=" - ";
		if (!dispositees.isEmpty()) {		
			for (int p : dispositees) {
				text +=PlanetDegree.getPlanetNameString(p)+" ";
			}
		}
		text += "[";
		for (int h : houses) {
			text += PlanetDegree.getPlanetNameString(h)+" ";
		}
		text += "]";
		return text;
	}
	
	public String toShortString() {
		String text = "";
		if (ruler != -1) {
			text = PlanetDegree.getPlanetNameString(ruler);
		}
		text += " - ";
		if (!dispositees.isEmpty()) {		
			for (int p : dispositees) {
				text += PlanetDegree.getPlanetNameString(p)+" ";
			}
		} 
		
		return text;
	}

	public boolean matchActivation(Activation a) {
		// Any single dispositee paired with the ruler, in either planet order, is a match.
		if (ruler == a.planet1 && dispositees.contains(a.planet2) ||
			ruler == a.planet2 && dispositees.contains(a.planet1)) {
		
			return true;
		}
		
		return false;
		
	}

	public List<Aggravation> computeNaturalAggravations(ProfileData pfd, PDPUtil pdpUtil, PDPUtil2 pdpUtil2) {
		// Built only on the first call, so later calls return the same list even if they pass
		// different arguments.
		if (naturalAggravations == null) {
			naturalAggravations = new ArrayList<Aggravation>();
		
			for (int p : dispositees) {
				// Each ingress of a dispositee into this feature's sign within pdpUtil's interval
				// becomes one aggravation.
				List<Interval> ingresses = pdpUtil2.getMatchingIngresses(p, sign, pdpUtil.interval);
				for (Interval i : ingresses) {
					Aggravation agg = new Aggravation();
					agg.ruler = ruler; //the planet BEING aggrevated
					agg.dispositee = p; //this is the planet entering the sign of the ruler
					agg.interval = i;
					naturalAggravations.add(agg);
				}
			}
		}
		return naturalAggravations;
	}
}
