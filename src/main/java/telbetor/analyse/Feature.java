package telbetor.analyse;

import telbetor.AspectFinder;
import telbetor.Computations;
import telbetor.PlanetDegree;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A ruler (planet) with one of its dispositees in one of the signs it rules. Equality and order go
 * by planet, sign and dispositee; the id takes no part.
 */
public class Feature implements Comparable<Feature> {

	public int id;
	/**
	 * The ruler.
	 */
	public PlanetDegree planet;
	public PlanetDegree dispositee;
	/**
	 * A sign ruled by planet that holds the dispositee.
	 */
	public int sign;

	/**
	 * Ids of the houses whose cusp lies in the feature sign by sign or by navamsa.
	 */
	private List<Integer> houses = new ArrayList<Integer>();

	public Feature(int id) {
		this.id = id;
	}

	/**
	 * Collects the houses of the chart that lie in the feature sign, by sign or by navamsa.
	 */
	public void computeSignsAndHouses(ProfileData pfd) {
		houses.clear();
		for (PlanetDegree h : pfd.getHouses()) {
			if (Computations.getSign(h.getDegree()) == sign || Computations.getNavamsa(h.getDegree()) == sign) {
				houses.add(h.getName());
			}
		}
	}

	public boolean hasPlanet(int p) {
		return planet.getName() == p || dispositee.getName() == p;
	}

	/**
	 * True when the ruler and the dispositee are in an active aspect.
	 */
	public boolean isActive() {
		return AspectFinder.inAspect(planet.getName(), dispositee.getName());
	}

	/**
	 * The rulers of the house when the house lies in the feature sign, otherwise an empty list.
	 */
	public List<Integer> isHousePart(PlanetDegree house, ProfileData pfd) {
		List<Integer> rulers = new ArrayList<Integer>();
		if (houses.contains(house.getName())) {
			for (PlanetWithRelations pwr : pfd.houseVsRulersMap.get(house)) {
				if (!rulers.contains(pwr.planet.getName())) {
					rulers.add(pwr.planet.getName());
				}
			}
		}
		return rulers;
	}

	/**
	 * Astro-font text: ruler, sign glyph, dispositee.
	 */
	public String toUIString() {
		return Util.getPlanetName(planet.getName()) + Util.getSignName(sign) + Util.getPlanetName(dispositee.getName());
	}

	@Override
	public int compareTo(Feature f) {
		int c = Integer.compare(planet.getName(), f.planet.getName());
		if (c == 0) {
			c = Integer.compare(sign, f.sign);
		}
		if (c == 0) {
			c = Integer.compare(dispositee.getName(), f.dispositee.getName());
		}
		return c;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Feature && compareTo((Feature) o) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(planet.getName(), sign, dispositee.getName());
	}

	@Override
	public String toString() {
		return planet.getPlanetNameString() + " - " + dispositee.getPlanetNameString() + " (" + Computations.getSignName(sign) + ")";
	}
}
