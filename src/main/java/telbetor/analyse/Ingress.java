package telbetor.analyse;

import telbetor.AspectFinder;
import telbetor.Computations;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A planet or house with its sign and navamsa, and optionally its companions: the rulers and
 * ruled of its sign and of its navamsa. Equality goes by planet, sign and navamsa only.
 */
public class Ingress implements Cloneable {

	/**
	 * Planet or house id; -1 when not set.
	 */
	public int planet = -1;
	public int sign = -1;
	public int navamsa = -1;
	/**
	 * May be null.
	 */
	public Set<Ingress> rulersAndRuledSign;
	/**
	 * May be null.
	 */
	public Set<Ingress> rulersAndRuledNvmsa;

	/**
	 * Shallow: the companion sets are shared.
	 */
	@Override
	public Ingress clone() {
		try {
			return (Ingress) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * True when this planet rules its own sign.
	 */
	public boolean isInOwnSign() {
		return rules(sign);
	}

	/**
	 * True when this planet rules the sign or the navamsa of the given ingress.
	 */
	public boolean planetInRuledSigns(Ingress i) {
		return rules(i.sign) || rules(i.navamsa);
	}

	private boolean rules(int s) {
		return planet != -1 && (Computations.getSignRuler(s) == planet || Computations.getAlternateRuler(s) == planet);
	}

	/**
	 * The first companion that shares a sign or navamsa with the house, or null.
	 */
	public Ingress houseJoins(Ingress house) {
		for (Ingress c : companions()) {
			if (c.sign == house.sign || c.sign == house.navamsa || c.navamsa == house.sign || c.navamsa == house.navamsa) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The first companion in close (active) aspect with the house, or null.
	 */
	public Ingress closeAsp(Ingress house) {
		for (Ingress c : companions()) {
			if (AspectFinder.inAspect(house.planet, c.planet)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The first companion in natal aspect with the house, or null.
	 */
	public Ingress weakAsp(Ingress house, ProfileData pfd) {
		for (Ingress c : companions()) {
			if (pfd.inAspect(house.planet, c.planet, false)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The sign companions, then the navamsa ones, without this planet itself.
	 */
	private List<Ingress> companions() {
		List<Ingress> list = new ArrayList<Ingress>();
		if (rulersAndRuledSign != null) {
			list.addAll(rulersAndRuledSign);
		}
		if (rulersAndRuledNvmsa != null) {
			list.addAll(rulersAndRuledNvmsa);
		}
		list.removeIf(c -> c.planet == planet);
		return list;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Ingress)) {
			return false;
		}
		Ingress i = (Ingress) o;
		return planet == i.planet && sign == i.sign && navamsa == i.navamsa;
	}

	@Override
	public int hashCode() {
		return Objects.hash(planet, sign, navamsa);
	}
}
