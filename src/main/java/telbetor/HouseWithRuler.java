/*
 * Pairs a house with its ruling planet and renders the pair as text, with the aspect and join
 * flags each adding a marker between the two names. toUIString takes the names from Util and keeps
 * a single space when aspect is false.
 */
package telbetor;

import telbetor.analyse.Util;

public class HouseWithRuler {
	public PlanetDegree house;
	public PlanetDegree planet;
	public boolean aspect = true;
	public boolean join = true;

	public HouseWithRuler(PlanetDegree house, PlanetDegree planet, boolean aspect, boolean join) {
		super();
		this.house = house;
		this.planet = planet;
		this.aspect = aspect;
		this.join = join;
	}

	@Override
	public String toString() {
		return house.getPlanetNameString() + (aspect ? " > " : "")  + (join ? " - " : "") + planet.getPlanetNameString();
	}

	public String toUIString() {
		return Util.getPlanetName(house.getName()) + (aspect ? " |>| " : " ")  + (join ? " |-| " : "") + Util.getPlanetName(planet.getName());
	}

}
