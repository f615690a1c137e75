/*
 * Holds a natal planet with its natal dispositor and dispositees, plus the passed houses and the
 * progressed data built from ingresses. computeTriplesWithActiveHouse turns one triple into a copy
 * for each passed house that pairs with the dispositor, and tags each copy with the kind of
 * pairing. processIngresses rebuilds the progressed dispositee set for triples that already have a
 * house.
 */
package telbetor.gui.featurestable;

import telbetor.PlanetDegree;
import telbetor.analyse.Ingress;
import telbetor.analyse.ProfileData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Triple {
	public static enum TripleType{
		JOIN, CLOSE_ASP, WEAK_ASP;
	}
	public Ingress progPlanet;
	public Set<Ingress> progDispositors=new HashSet<Ingress>();
	
	public Set<Ingress> natalDispositees=new HashSet<Ingress>();
	public Set<Ingress> progDispositees=new HashSet<Ingress>();
	
	public Ingress house=null;
	public Ingress progHouse=null;
	public Ingress natalPlanet=new Ingress();
	public Ingress natalDispositor=new Ingress();
	public Ingress natalDispositorPair=new Ingress();
	
	
	public Set<Ingress> passedHouses=new HashSet<Ingress>();
	public Set<Integer> progActiveHouses=new HashSet<Integer>();
	
	public Set<NatalFeatureItem> influencedHouses=new HashSet<NatalFeatureItem>();
	public Set<NatalFeatureItem> subHouses=new HashSet<NatalFeatureItem>();
/**
 * Set only on copies made by computeTriplesWithActiveHouse; it stays null on triples built by
 * either constructor.
 */
TripleType TYPE;
public List<Triple> computeTriplesWithActiveHouse(ProfileData pfd){
		
			List<Triple> triples=new ArrayList<Triple>();
			// For each house, the first test that returns non-null decides the type, in the order
			// join, close aspect, weak aspect. A house that matches none adds nothing, and an
			// empty passedHouses gives an empty list.
			for (Ingress passedHouse : passedHouses) {
			
				Ingress joined = natalDispositor.houseJoins(passedHouse);
				if(joined!=null){
					// Each match works on a copy, so this triple keeps its own house and pair
					// while every result carries one house.
					Triple t = this.clone();
					t.TYPE=TripleType.JOIN;
					t.house=passedHouse;
					t.natalDispositorPair=joined;
					triples.add(t);
				}else{
					
					Ingress closeAsped=natalDispositor.closeAsp(passedHouse);
					if(closeAsped!=null){
						Triple t = this.clone();
						t.TYPE=TripleType.CLOSE_ASP;
						t.house=passedHouse;
						t.natalDispositorPair=closeAsped;
						triples.add(t);
						
					}else{
						Ingress weakAsped=natalDispositor.weakAsp(passedHouse,pfd);
						if(weakAsped!=null){
							Triple t = this.clone();
							t.TYPE=TripleType.WEAK_ASP;
							t.house=passedHouse;
							t.natalDispositorPair=weakAsped;
							triples.add(t);
						}
					}
				}
			}
			return triples;
	}
	
	public Triple(){
		super();
	}
	public Triple(Ingress dispositor,Ingress planet,Set<Ingress> dispositee) {
		super();
		natalPlanet=planet;
		// The given set is stored as it is, not copied, so later changes made through the caller's
		// reference show here.
		natalDispositees = dispositee;
		natalDispositor=dispositor;
	}
	/**
	 * Sets become new HashSets holding the same elements, and each non-null Ingress field is
	 * cloned; TYPE and natalDispositorPair are not copied, which is why the callers above set them
	 * on each copy.
	 */
	public Triple clone(){
		Triple t = new Triple();
		if(progPlanet!=null) t.progPlanet=progPlanet.clone();
		t.progDispositors=new HashSet<Ingress>(progDispositors);
		t.natalDispositees=new HashSet<Ingress>(natalDispositees);
		t.progDispositees=new HashSet<Ingress>(progDispositees);
		if(house!=null)t.house=house.clone();
		if(progHouse!=null)t.progHouse=progHouse.clone();
		if(natalPlanet!=null)t.natalPlanet = natalPlanet.clone();
		if(natalDispositor!=null)t.natalDispositor= natalDispositor.clone();
		t.passedHouses=new HashSet<Ingress>(passedHouses);
		t.progActiveHouses=new HashSet<Integer>(progActiveHouses);
		t.influencedHouses=new HashSet<NatalFeatureItem>(influencedHouses);
		t.subHouses=new HashSet<NatalFeatureItem>(subHouses);
		return t;
	}
	public String toString(){
		// Output form: "[dispositees] planet dispositor [passed houses] house", with the house
		// left out when it is null.
		StringBuffer sbf = new StringBuffer("[");
		for (Ingress p : natalDispositees) {
			sbf.append(PlanetDegree.getPlanetNameString(p.planet)+" ");
		}
		sbf.append("] ");
		sbf.append(PlanetDegree.getPlanetNameString(natalPlanet.planet)+" ");
		sbf.append(PlanetDegree.getPlanetNameString(natalDispositor.planet)+" "+"[");
		for (Ingress h : passedHouses) {
			sbf.append(PlanetDegree.getPlanetNameString(h.planet)+" ");
		}
		sbf.append("] ");
		if(house!=null) sbf.append(PlanetDegree.getPlanetNameString(house.planet)+" ");
		return sbf.toString();
		
	}
	public boolean isSingle() {
		// True only when the planet equals its own dispositor, by Ingress.equals, and that
		// dispositor is also among the dispositees.
		if(natalPlanet.equals(natalDispositor)&&natalDispositees.contains(natalDispositor)) return true;
		return false;
	
	}
	public boolean isDouble() {
		// This returns true if any one of the three links holds, so every triple for which
		// isSingle is true also gives true here.
		if(!natalPlanet.equals(natalDispositor)&&!natalDispositees.contains(natalDispositor)&&
				!natalDispositees.contains(natalPlanet)) return false;
		return true;
	}
	public void clearProgressed() {
		progActiveHouses.clear();
		progDispositees.clear();
	}
	public void processIngresses(Set<Ingress> ingresses) {
		clearProgressed();
	
		// Triples with no house end with both progressed collections cleared here and nothing
		// added.
		if(house==null) 
			return;
	
		
		//for all ingresses....	
		for (Ingress i : ingresses) {
			//is this ingress a planet, not a house
			if(PlanetDegree.isHouse(i.planet)) continue;
			addToProgDispositees(i);
			
			addToProgDispositors(i);
			
		}
		
	}
	public void addToProgDispositees(Ingress i){
		//if this natal planet does not rule the ingress planet
		if(!natalPlanet.planetInRuledSigns(i)){
			
			//check to see whether a natal dispositee of the natal planet indicates this ingress 
			for (Ingress ing : natalDispositees) {
				if (ing.planet == i.planet&&i.isInOwnSign()) {
					progDispositees.add(i);
				}
			}
			return;
		}else{
			progDispositees.add(i);
		}
		
	}
	public void addToProgDispositors(Ingress i) {
		// progDispositors is not emptied by clearProgressed, so entries from earlier
		// processIngresses calls remain.
		if(natalDispositor.planetInRuledSigns(i)){
			progDispositors.add(i);
		}
	}
	

	/**
	 * The body is empty, so calling this has no effect.
	 */
	public void addProgressedHouse(Ingress house,
			 Ingress dispositorIngress) {
		
	}
}
