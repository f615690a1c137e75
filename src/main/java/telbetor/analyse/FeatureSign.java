package telbetor.analyse;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A sign ruled by a feature planet, with the planets and houses in it by sign or navamsa.
 */
public class FeatureSign {

	public int sign = -1;
	public Set<Integer> planets = new LinkedHashSet<Integer>();
	public Set<Integer> houses = new LinkedHashSet<Integer>();
	/**
	 * Marks the sign as holding the planet of the selected event.
	 */
	public boolean active = false;

	/**
	 * Astro-font text: the sign glyph, the planet letters, then the houses.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(Util.getSignName(sign));
		for (int p : planets) {
			sb.append(Util.getPlanetName(p));
		}
		sb.append(" ");
		for (int h : houses) {
			sb.append(Util.getPlanetName(h));
		}
		return sb.toString();
	}
}
