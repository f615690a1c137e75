/*
 * Groups PlanetDegree objects under one integer aspect code from AspectName and derives values
 * from their degrees. getMidPoint and getOrb read those degrees. The planetsEqual overloads and
 * equals compare planet lists as sets, using each element's equals. The join string and join sign
 * are extra state that callers set freely.
 */
package telbetor;

import java.util.ArrayList;

public class Aspect {
	/**
	 * Raw list expected to hold only PlanetDegree; getMidPoint, getOrb and containsPlanet cast its
	 * elements and would throw ClassCastException on anything else.
	 */
	public ArrayList planets = new ArrayList();
	private int aspectName;
	private String joinStr = "";
	/**
	 * Stays -1 until a caller sets a sign with setJoinSign.
	 */
	private int joinSign = -1;
	
	public Aspect(int aspectName) {
		this.aspectName = aspectName;
	}
	
	public void addPlanet(PlanetDegree planetDegree) {
		planets.add(planetDegree);
	}
	
	public ArrayList getPlanets() {
		return planets;
	}
	
	public int getAspectName() {
		return aspectName;
	}
	
	public String getAspectNameString() {
		return AspectName.getAspectNameString(aspectName);
	}
	
	public double getMidPoint() {
		// -1 marks an empty aspect; otherwise the result is the plain mean of the degrees, e.g. 10
		// and 30 give 20, passed through convertToCorrectDegree.
		if (planets.size() == 0) return -1;
		double midPoint = 0;
		for (int i = 0; i < planets.size(); i++) {
			midPoint += ((PlanetDegree) planets.get(i)).getDegree();
		}
		midPoint = Computations.convertToCorrectDegree((double) midPoint/planets.size());
		return midPoint;
	}
	
	public double getOrb() {
		// Defined only for exactly two planets; any other count returns the -1000 sentinel. The
		// smaller of the two directed differences, each wrapped by convertToCorrectDegree, is the
		// separation. The orb is that separation's distance from the aspect angle: degrees 10 and
		// 95 under a 90 aspect give a separation of 85 and an orb of 5.
		if (planets.size() == 2) {
			double aspect = AspectFinder.getDegreeForAspectName(aspectName);
			PlanetDegree firstPlanet = (PlanetDegree)planets.get(0);
			PlanetDegree secondPlanet = (PlanetDegree)planets.get(1);
			double difference1 = Computations.convertToCorrectDegree(
					firstPlanet.getDegree() - secondPlanet.getDegree());
			double difference2 = Computations.convertToCorrectDegree(
					secondPlanet.getDegree() - firstPlanet.getDegree());
			double difference = Math.min(difference1, difference2);
			if (aspect >= difference) {
				return Computations.convertToCorrectDegree(
					aspect - difference);
			}
			else {
				return Computations.convertToCorrectDegree(
					difference - aspect);
			}
		
		}
		return -1000.000;
	}
	
	public String toString() {
		String aspectNameString = AspectName.getAspectNameString(aspectName);
		// Two planets read as "A Name B"; any other count, including zero, gives the name followed
		// by each planet.
		if (planets.size() != 2) {
			for (int i = 0; i < planets.size(); i++) {
				aspectNameString += " " + planets.get(i);
			}
		}
		else {
			aspectNameString = 
					planets.get(0) +  " " + aspectNameString  + " " + planets.get(1);
		}
		return aspectNameString;
	}
	
	/**
	 * Ignores the aspect code and does not count duplicates: each of this aspect's planets only
	 * has to appear somewhere in an equal-sized other list, so [A, A] matches [A, B].
	 */
	public boolean planetsEqual(Object obj) {
		if (obj instanceof Aspect) {
			Aspect otherAspect = (Aspect)obj;
			ArrayList otherPlanets = otherAspect.getPlanets();
			if (this.planets.size() != otherPlanets.size()) {
				return false;
			}
			for (int i = 0; i < this.planets.size(); i++) {
				boolean tempMatch = false;
				for (int j = 0; j < otherPlanets.size(); j++) {
					if (this.planets.get(i).equals(
							otherPlanets.get(j))) {
						tempMatch = true;
						break;
					}
				}
				if (!tempMatch) {
					return false;
				}
			}
			return true;
		}
		return false;	
	}
	
	/**
	 * Same matching as above, against the pair planet1 and planet2, so their order does not
	 * matter.
	 */
	public boolean planetsEqual(PlanetDegree planet1, PlanetDegree planet2) {
		ArrayList otherPlanets = new ArrayList();
		otherPlanets.add(planet1);
		otherPlanets.add(planet2);
		
		if (this.planets.size() != otherPlanets.size()) {
			return false;
		}
		for (int i = 0; i < this.planets.size(); i++) {
			boolean tempMatch = false;
			for (int j = 0; j < otherPlanets.size(); j++) {
				if (this.planets.get(i).equals(
						otherPlanets.get(j))) {
					tempMatch = true;
					break;
				}
			}
			if (!tempMatch) {
				return false;
			}
		}
		return true;
		
	}
	
	public boolean planetsEqual(ArrayList otherPlanets) {
		if (this.planets.size() != otherPlanets.size()) {
			return false;
		}
		for (int i = 0; i < this.planets.size(); i++) {
			boolean tempMatch = false;
			for (int j = 0; j < otherPlanets.size(); j++) {
				if (this.planets.get(i).equals(
						otherPlanets.get(j))) {
					tempMatch = true;
					break;
				}
			}
			if (!tempMatch) {
				return false;
			}
		}
		return true;
		
	}
	
	public boolean containsPlanet(PlanetDegree planet) {
		for (int k = 0; k < planets.size(); k++) {
			PlanetDegree planetInAspect = (PlanetDegree)
				planets.get(k);
			if (planet.equals(planetInAspect)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Equal when the codes match and the planet lists match as in planetsEqual; a non-Aspect falls
	 * through to Object.equals, which is false here because this is an Aspect.
	 */
	public boolean equals(Object obj) {
		
		if (obj instanceof Aspect) {
			Aspect otherAspect = (Aspect)obj;
			if (aspectName != otherAspect.getAspectName()) {
				return false;
			}
			ArrayList otherPlanets = otherAspect.getPlanets();
			if (this.planets.size() != otherPlanets.size()) {
				return false;
			}
			for (int i = 0; i < this.planets.size(); i++) {
				boolean tempMatch = false;
				for (int j = 0; j < otherPlanets.size(); j++) {
					if (this.planets.get(i).equals(
							otherPlanets.get(j))) {
						tempMatch = true;
						break;
					}
				}
				if (!tempMatch) {
					return false;
				}
			}
			return true;
		}
		return super.equals(obj);
	}
	
	public String getJoinStr() {
		return joinStr;
	}
	
	public void setJoinStr(String str) {
		joinStr = str;
	}
	
	public int getJoinSign() {
		return joinSign;
	}
	
	public void setJoinSign(int sign) {
		joinSign = sign;
	}
}
