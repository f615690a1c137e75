/*
 * Builds the "Other Aspects" text report for a house and its ruler. getOtherAspects adds the
 * heading and calls getPlanetAspects, which walks the planet pairs in
 * AspectFinder.activePlanetAsps and keeps only pairs tied to both the house and the ruler. For
 * each kept pair it appends the pair's rulerships and then the house pairs from getHouseAspects.
 * All filtering is delegated to the ProfileData held in pfd.
 */
package telbetor.analyse;

import telbetor.AspectFinder;
import telbetor.PlanetDegree;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OtherAspects {
	ProfileData pfd;
	ArrayList<PlanetDegree> natalHouses;
	ArrayList<PlanetDegree> natalPlanets;

	public OtherAspects(ProfileData pfd,ArrayList<PlanetDegree> natalHouses, ArrayList<PlanetDegree> natalPlanets)
	{
		this.natalHouses = natalHouses;
		this.natalPlanets = natalPlanets;
		this.pfd = pfd;
	}



	public String getOtherAspects(int house, int ruler)
	{
		StringBuffer result = new StringBuffer();
		result.append("Other Aspects:\n");

		result.append(getPlanetAspects(house, ruler));

		return result.toString();
	}


	public String getPlanetAspects(int house,int ruler)
	{
		StringBuffer result = new StringBuffer();
		// Each key of activePlanetAsps maps to a list of partner planets, so every key/partner
		// pair is tested once.
		for(int planet1:(Set<Integer>)(Set)AspectFinder.activePlanetAsps.keySet())
		{
			for(int planet2:(List<Integer>)(List)AspectFinder.activePlanetAsps.get(planet1))
			{
				// The nested ifs act as a logical AND: a pair is reported only if both planets
				// relate to the house and both relate to the ruler.
				if(pfd.inAspectOrRulership(house, planet1))
				if(pfd.inAspectOrRulership(house, planet2))
				if(pfd.inAspectOrRulership(ruler, planet1))
				if(pfd.inAspectOrRulership(ruler, planet2))
				{
					result.append("\t");
					result.append(PlanetDegree.getPlanetNameString(planet1)+" - "+PlanetDegree.getPlanetNameString(planet2));
					result.append(getRulershipString(planet1,planet2)).append("\n");
					result.append(getHouseAspects(planet1,planet2)).append("\n");
				}
			
			}
			
		}
		return result.toString();
	}

	private String getRulershipString(int planet1, int planet2)
	{
		StringBuffer result = new StringBuffer();
		result.append(" [");
		for(int planet:pfd.getRulerships(planet1))
		{
			result.append(PlanetDegree.getPlanetNameString(planet)+", ");
			
		}
		// Deletes only the comma of the trailing ", ", keeping the space, so "Sun, Moon, " becomes
		// "Sun, Moon ".
		result.replace(result.length()-2, result.length()-1, "");
		result.append(" ; ");
		for(int planet:pfd.getRulerships(planet2))
		{
			result.append(PlanetDegree.getPlanetNameString(planet)+", ");
			
		}
		result.replace(result.length()-2, result.length()-1, "");
		result.append("]");
		return result.toString();
	}

	public String getHouseAspects(int planet1,int planet2)
	{
		StringBuffer result = new StringBuffer();
		// Same pair walk as getPlanetAspects, but over house pairs, and the test uses inRulership
		// alone, not aspects.
		for(int house:(Set<Integer>)(Set)AspectFinder.activeHouseAsps.keySet())
		{
			for(int partner:(List<Integer>)(List)AspectFinder.activeHouseAsps.get(house))
			{

				if(pfd.inRulership(house, planet1))
				if(pfd.inRulership(house, planet2))
				if(pfd.inRulership(partner, planet1))
				if(pfd.inRulership(partner, planet2))
				{
					result.append("\t");
					result.append(PlanetDegree.getPlanetNameString(house)).append(" - ").
					append(PlanetDegree.getPlanetNameString(partner));
					result.append("\n");
				}

			}
		}
		return result.toString();
	}

}
