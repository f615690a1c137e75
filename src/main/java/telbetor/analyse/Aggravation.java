/*
 * Describes a ruler and dispositee planet pair, with the signs that link them, the houses involved
 * and an optional time interval. computeSigns fills the signs from a profile's planet positions or
 * from an event interval's two planets, and the string methods render the pair, signs, houses and
 * dates at different lengths. equals treats the pair as unordered and compares intervals only by
 * duration, while samePlanets checks the pair in order.
 */
package telbetor.analyse;

import telbetor.Computations;
import telbetor.PlanetDegree;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.Interval;

public class Aggravation {

	/**
	 * -1 means not set; the string forms skip an unset planet.
	 */
	public int ruler = -1;
	public int dispositee = -1;
	public Set<Integer> signs = new HashSet<Integer>();
	public Set<Integer> houses = new HashSet<>();
	public Interval interval;
	
	/**
	 * True when the planet is either member of the pair.
	 */
	public boolean match(int planet){
		if (ruler == planet || dispositee == planet){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The sum ruler + dispositee ignores order, which matches equals: (5,8) and (8,5) both give 31
	 * + 13 = 44.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ruler + dispositee;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Aggravation other = (Aggravation) obj;
		if ((ruler == other.ruler && dispositee == other.dispositee) || 
				(dispositee == other.ruler && ruler == other.dispositee) ){
			if(this.interval == null && other.interval == null){
				return true;
			} else if (this.interval != null && other.interval != null) {
				
				if (interval.toDurationMillis() == other.interval.toDurationMillis()){
					return true;	
				}
				
			}
		}
		return false;
	}

	@Override
	public String toString(){
		String str = "";
		if (ruler != -1){
			str = Util.getPlanetName(ruler);
		}
		
		if (dispositee != -1){
			str += " - "+Util.getPlanetName(dispositee);
		}
		return str;
	}
	
	/**
	 * Day-level date pattern shared by every instance for the date forms.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
	public String toLongString(){
		String str = "";
		if (ruler != -1){
			str = PlanetDegree.getPlanetNameString(ruler);
		}
		
		if (dispositee != -1){
			str += " - "+PlanetDegree.getPlanetNameString(dispositee);
		}

		str += "[";
		for (int h : houses){
			str += PlanetDegree.getPlanetNameString(h)+" ";			
		}
		str += "]";
		str += "[";
		for (int s : signs){
			str += Computations.getSignName(s)+" ";		
		}
		str += "]";

		str += " ( ";
		if(interval != null){
			str += format.format(interval.getStartMillis())+" "+format.format(interval.getEndMillis());
		}
		str += " ) ";

		return str;
	}
	
	/**
	 * Sign names are joined with '-' and the trailing dash is cut off; the parentheses appear only
	 * when there is at least one sign.
	 */
	public String toShortString(){
		String str = "";
		if (ruler != -1){
			str = PlanetDegree.getPlanetNameString(ruler);
		}
		
		if (dispositee != -1){
			str += " - "+PlanetDegree.getPlanetNameString(dispositee);
		}
		
		if (signs.size() > 0){
			str += "(";		
			for (int s : signs){
				str += Computations.getSignName(s)+"-";		
			}
		
			str = str.substring(0, str.length()-1);
			str += ")";
			return str;
		
		} else {
			return str;	
		}
	}
	
	/**
	 * Unlike toShortString, always prints the parentheses (empty when there are no signs) and
	 * appends the interval dates.
	 */
	public String toShortStringDt(){
		String str = "";
		if (ruler != -1){
			str = PlanetDegree.getPlanetNameString(ruler);
		}
		
		if (dispositee != -1){
			str += " - "+PlanetDegree.getPlanetNameString(dispositee);
		}
		
		str += "(";		
		for (int s : signs){
			str += Computations.getSignName(s)+"-";		
		}
		
		if (signs.size() > 0){
			str = str.substring(0, str.length()-1);
		}
		str += ")";
		
		str += " ( ";
		if(interval != null){
			str += format.format(interval.getStartMillis())+" "+format.format(interval.getEndMillis());
		}
		str += " ) ";

		return str;
	}

	public String toDtString(){
		String str = "";
		str += " ( ";
		if(interval != null){
			str += format.format(interval.getStartMillis())+" "+format.format(interval.getEndMillis());
		}
		str += " ) ";

		return str;
	}

	
	
	/**
	 * Prints true: equals accepts the reversed pair when both intervals are null.
	 */
	public static void main(String[] args) {
		Aggravation a = new Aggravation();
		a.ruler = 5;
		a.dispositee = 8;
		
		Aggravation b = new Aggravation();
		b.ruler = 8;
		b.dispositee = 5;
		
		System.out.println(a.equals(b));
	}
	
	
	/**
	 * The ruler must be in the profile; with no dispositee, the ruler's planet fills both roles.
	 * The ruler planet's sign or navamsa is kept when its main or alternate ruler is the
	 * dispositee planet, and the dispositee's is kept when ruled by this.ruler. Results add to the
	 * existing signs.
	 */
	public void computeSigns(ProfileData pfd){
		PlanetDegree p1 = pfd.getPlanetByName(ruler);
		PlanetDegree p2 = (dispositee == -1)?p1:pfd.getPlanetByName(dispositee);
		
		int sign1 = Computations.getSign(p1.getDegree());
		int nvmsa1 = Computations.getNavamsa(p1.getDegree());
		
		int sign2 = Computations.getSign(p2.getDegree());
		int nvmsa2 = Computations.getNavamsa(p2.getDegree());
		
		if(Computations.getSignRuler(sign1) == p2.getName() || Computations.getAlternateRuler(sign1) == p2.getName()){
			this.signs.add(sign1);
		}
		if(Computations.getSignRuler(nvmsa1) == p2.getName() || Computations.getAlternateRuler(nvmsa1) == p2.getName()){
			this.signs.add(nvmsa1);
		}
		
		if(Computations.getSignRuler(sign2) == this.ruler || Computations.getAlternateRuler(sign2) == this.ruler){
			this.signs.add(sign2);
		}
		if(Computations.getSignRuler(nvmsa2) == this.ruler || Computations.getAlternateRuler(nvmsa2) == this.ruler){
			this.signs.add(nvmsa2);
		}
	}
	
	/**
	 * Same test with pd1 in the ruler role and pd2 as dispositee, ignoring this object's own
	 * planet fields.
	 */
	public void computeSigns(EventInterval ei){
		
		int sign1 = Computations.getSign(ei.pd1.getDegree());
		int nvmsa1 = Computations.getNavamsa(ei.pd1.getDegree());
		
		int sign2 = Computations.getSign(ei.pd2.getDegree());
		int nvmsa2 = Computations.getNavamsa(ei.pd2.getDegree());
		
		if(Computations.getSignRuler(sign1) == ei.pd2.getName() || Computations.getAlternateRuler(sign1) == ei.pd2.getName()){
			this.signs.add(sign1);
		}
		if(Computations.getSignRuler(nvmsa1) == ei.pd2.getName() || Computations.getAlternateRuler(nvmsa1) == ei.pd2.getName()){
			this.signs.add(nvmsa1);
		}
		
		if(Computations.getSignRuler(sign2) == ei.pd1.getName() || Computations.getAlternateRuler(sign2) == ei.pd1.getName()){
			this.signs.add(sign2);
		}
		if(Computations.getSignRuler(nvmsa2) == ei.pd1.getName() || Computations.getAlternateRuler(nvmsa2) == ei.pd1.getName()){
			this.signs.add(nvmsa2);
		}
	}
	
	/**
	 * Order-sensitive, unlike equals, and ignores signs, houses and interval.
	 */
	public boolean samePlanets(Aggravation other) {
	
		if (this.ruler == other.ruler && this.dispositee == other.dispositee){
			return true;
		}
		return false;
	}
	
	/**
	 * Matches only a feature with exactly one dispositee, the same ruler and that same dispositee.
	 */
	public boolean samePlanets(ExtendedFeature other) {
		if (other.dispositees.size() == 1 && this.ruler == other.ruler && other.dispositees.contains(this.dispositee)){
			return true;
		}
		return false;
	}
	@Override
	public Aggravation clone(){
		Aggravation a = new Aggravation();
		a.ruler = this.ruler;
		a.dispositee = this.dispositee;
		a.signs = new HashSet<>();
		a.signs.addAll(this.signs);
		a.houses = new HashSet<>();
		a.houses.addAll(this.houses);
		a.interval = (this.interval == null) ? null : new Interval(this.interval.getStartMillis(),this.interval.getEndMillis());
		return a;
	}
}
