/*
 * Pairs one planet position with the relations attached to it. It offers a shallow copy and
 * reports whether the planet or any relation is progressed. Equality matches the planet by
 * reference and treats the relation lists as unordered collections that may hold duplicates.
 */
package telbetor.analyse;

import telbetor.PlanetDegree;

import java.util.ArrayList;

public class PlanetWithRelations {
	public PlanetDegree planet;
	public ArrayList<Relation> relations = new ArrayList<Relation>();
	
	/**
	 * The copy gets its own list, but the planet and the Relation objects are shared with the
	 * original.
	 */
	public PlanetWithRelations clone()
	{
		PlanetWithRelations cloned = new PlanetWithRelations();
		cloned.planet = this.planet;
		cloned.relations.addAll(this.relations);
		
		return cloned;
		
	}

	public PlanetWithRelations() {
	}
	
	public boolean isProgressed()
	{
		if(this.planet.isProgressed())
		return true;
		
		for(Relation r:relations)
		if(r.isProgressed())
		{
			return true;
		}
		
		return false;
	}
	
	public String toString()
	{
		StringBuffer bfr = new StringBuffer();
		bfr.append(planet).append(" - ");
		for(Object relation:relations)
		bfr.append(relation).append(" ");
		
		return bfr.toString();
	}
	
	public boolean equals(Object o)
	{
		if (this == o) return true;
        if (o == null || o.getClass() != this.getClass()) 
            return false;
        
        PlanetWithRelations that = (PlanetWithRelations) o;
        
        // Planets are compared by reference, so two equal but distinct PlanetDegree objects do not
        // match.
        if(this.planet!=that.planet)
		return false;
        
        if(this.relations.size()!=that.relations.size())
        return false;
        
        // Removing each relation from a copy of the other list ignores order but counts repeats:
        // [a,b,a] equals [a,a,b], while [a,a] does not equal [a,b].
        ArrayList<Relation> rest = new ArrayList<Relation>(that.relations);
        for(Relation r:this.relations)
        {
        	if(!rest.remove(r))
        	return false;
        }
		
		return true;
	}
	
	
}
