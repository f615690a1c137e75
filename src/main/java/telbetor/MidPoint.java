/*
 * Midpoint of two PlanetDegree values, treated as a point of its own with its own degree. Its name
 * is the sum of both names, so swapping pd1 and pd2 leaves it unchanged, and its dynamic value is
 * 0 only when both parts have 0. Two midpoints are equal when they are the same object or their
 * toString texts match, which compares both names and the degree as rendered by
 * Computations.getDegreeAndMinute. Otherwise PlanetDegree.equals decides.
 */
package telbetor;

import telbetor.analyse.Util;

public class MidPoint extends PlanetDegree {
	public PlanetDegree pd1;
	public PlanetDegree pd2;
	private double degree;

	public MidPoint(PlanetDegree pd1, PlanetDegree pd2, double degree) {
		super();
		this.pd1 = pd1;
		this.pd2 = pd2;
		this.degree = degree;
	}

	@Override
	public String toUIString() {
		return Util.getPlanetName(pd1.getName()) + "-" + Util.getPlanetName(pd2.getName());
	}

	@Override
	public int getName() {
		return pd1.getName() + pd2.getName();
	}

	@Override
	public double getDegree() {
		return degree;
	}

	@Override
	public void setDegree(double degree) {
		this.degree = degree;
	}

	@Override
	public int getDynamic() {
		if (pd1.getDynamic() == 0 && pd2.getDynamic() == 0)
			return 0;
		else
			return 1;
	}

	@Override
	public String toString() {
		return getPlanetNameString(pd1.getName()) + "-" + getPlanetNameString(pd2.getName()) + "(" + Computations.getDegreeAndMinute(degree) + ")";
	}

	@Override
	public boolean equals(Object mp) {
		if (mp instanceof MidPoint) {
			MidPoint other = (MidPoint) mp;
			if (other == this)
				return true;
			if (toString().equals(other.toString()))
				return true;
		}
		return super.equals(mp);
	}

	public boolean containsPlanet(int planet) {
		if (pd1.getName() == planet || pd2.getName() == planet)
			return true;
		return false;
	}

	public boolean samePlanetMP() {
		if (pd1.getName() == pd2.getName())
			return true;
		return false;
	}
}
