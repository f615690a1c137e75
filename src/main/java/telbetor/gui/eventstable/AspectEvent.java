/*
 * Holds two planet positions and an aspect code, with equality that ignores which planet comes
 * first and can be told to ignore the aspect.
 */
package telbetor.gui.eventstable;

import telbetor.PlanetDegree;
import telbetor.analyse.Util;

public class AspectEvent
{
	//TODO: What if one of them is a part.
	//If a part, then correspondingly dignity.
	private PlanetDegree p1;
	private PlanetDegree p2;
	private int aspect;
	private boolean ignoreAspectForEquality = false;
	
	public AspectEvent(PlanetDegree p1, PlanetDegree p2, int aspect)
	{
		this.p1 = p1;
		this.p2 = p2;
		this.aspect = aspect;
	}

	public AspectEvent()
	{
	}

	public PlanetDegree getP1()
	{
		return p1;
	}

	public void setP1(PlanetDegree p1)
	{
		this.p1 = p1;
	}

	public PlanetDegree getP2()
	{
		return p2;
	}

	public void setP2(PlanetDegree p2)
	{
		this.p2 = p2;
	}

	public int getAspect()
	{
		return aspect;
	}

	public void setAspect(int relation)
	{
		this.aspect = relation;
	}
	
	
	public boolean isIgnoreAspectForEquality() {
		return ignoreAspectForEquality;
	}

	public void setIgnoreAspectForEquality(boolean ignoreAspectForEquality) {
		this.ignoreAspectForEquality = ignoreAspectForEquality;
	}

	/**
	 * Every instance hashes to 1, which stays consistent with equals ignoring planet order and,
	 * optionally, the aspect, but puts all instances in one hash bucket.
	 */
	@Override
	public int hashCode()
	{
		return 1;
	}

	@Override
	public boolean equals(Object obj)
	{
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AspectEvent other = (AspectEvent) obj;
        // Planets are compared by their toString text in either order, so a swapped pair equals
        // the original.
        boolean planetsEqual =
        	(p1.toString().equals(other.p1.toString()) && 
            		p2.toString().equals(other.p2.toString()))
           || (p1.toString().equals(other.p2.toString())&& 
        		   p2.toString().equals(other.p1.toString())); 
        boolean aspectEqual = (aspect == other.aspect);
       // The flag on either side is enough to drop the aspect check, so equality with a flagged
       // instance depends only on the planets.
       if(ignoreAspectForEquality || other.ignoreAspectForEquality){
    	   return planetsEqual;
       }
       if (aspectEqual && planetsEqual)
            return true;
        else
        	return false;
	}
	
	

	@Override
	public String toString()
	{
		return p1 + Util.getAspectName(aspect) +p2;
	}
	
	
	
	
}
