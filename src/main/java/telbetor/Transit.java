/*
 * Holds one transit-to-transit aspect with the TransitAspect entries that link transiting planets
 * to natal ones, plus a start time and an optional end time. toString renders this as a single
 * line and contructIDString as a compact key. Both expect transitToTransitAspect to be set, and
 * toString also needs startTime and natalPlanetsInvolved to be non-null.
 */
package telbetor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Represents the transit events. This too is a bucket to hold four parameters.
 */
public class Transit
{
	/**
	 * Each instance keeps its own formatter because SimpleDateFormat is not thread-safe.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy H:mm");
	/**
	 * Holds the transit-to-transit aspect. For example, Trn Sun with Tran Jup
	 * at Conjunction and its respective time.
	 */
	private Aspect transitToTransitAspect;
	/**
	 * Holds all the natal planets involved in the aspect arranged in a list
	 * along with the individual aspects they form.
	 */
	private ArrayList natalPlanetsInvolved;
	private Calendar startTime;
	private Calendar endTime;
	public Transit ()
	{
	}

	public Transit(Aspect transtToTransitAspect, ArrayList natalPlanetsInvolved,
		Calendar startTime, Calendar endTime)
	{
		this.transitToTransitAspect = transtToTransitAspect;
		this.natalPlanetsInvolved = natalPlanetsInvolved;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public void setTransitToTransitAspect(Aspect transitToTransitAspect)
	{
		this.transitToTransitAspect = transitToTransitAspect;
	}

	public void setNatalPlanetsInvolved(ArrayList natalPlanetsInvolved)
	{
		this.natalPlanetsInvolved = natalPlanetsInvolved;
	}

	public void setStartTime(Calendar startTime)
	{
		this.startTime = startTime;
	}

	public void setEndTime(Calendar endTime)
	{
		this.endTime = endTime;
	}

	public Aspect getTransitToTransitAspect()
	{
		return transitToTransitAspect;
	}

	public ArrayList getNatalPlanetsInvolved()
	{
		return natalPlanetsInvolved;
	}

	public Calendar getStartTime()
	{
		return startTime;
	}

	public Calendar getEndTime()
	{
		return endTime;
	}

	public String toString()
	{
		String str = "";
		// startTime is used without a null check, unlike endTime below.
		String startTimeStr = dateFormat.format(startTime.getTime());
		String endTimeStr = "";
		if (endTime != null)
		{
			endTimeStr = dateFormat.format(endTime.getTime());
		}
		str += startTimeStr + " ";
		// The end time is shown only when its formatted text differs from the start. Two times
		// within the same minute therefore print just once.
		if (!endTimeStr.equals("") && !startTimeStr.equals(endTimeStr))
		{
			str += "To ";
			str += endTimeStr + " ";
		}

		ArrayList plnts = transitToTransitAspect.getPlanets();
		for (int i = 0; i < plnts.size(); i++)
		{
			// The aspect name goes only between consecutive planets, so two planets give the first
			// planet, then the aspect name, then the second.
			str += "T" + plnts.get(i).toString() + " ";
			if (i + 1 < plnts.size())
			{
				str += transitToTransitAspect.getAspectNameString() + " ";
			}
		}
		str += " [";
		for (int i = 0; i < natalPlanetsInvolved.size(); i++)
		{
			TransitAspect tra = (TransitAspect) natalPlanetsInvolved.get(i);
			// Entries with no aspected planet are left out entirely; the transiting planet is
			// optional.
			if (tra.getAspectedPlanet() != null)
			{
				if (tra.getTransitingPlanet() != null)
				{
					str += "T" + tra.getTransitingPlanet().getPlanetNameString() + " ";
				}
				str += AspectName.getAspectNameString(tra.getAspectName()) + " ";
				str += "N" + tra.getAspectedPlanet().getPlanetNameString();
				str += ", ";
			}
		}
		// strip the trailing separator, if any natal planet was listed
		int lastSeparator = str.lastIndexOf(", ");
		// With no listed entry there is no separator, so the text just ends with " []".
		if (lastSeparator >= 0)
		{
			str = str.substring(0, lastSeparator);
		}
		str += "]";

		return str;
	}

	public String contructIDString()
	{
		String str = "";
		ArrayList plnts = transitToTransitAspect.getPlanets();
		for (int i = 0; i < plnts.size(); i++)
		{
			// Unlike toString, this uses no prefixes or spaces, and each planet must be a
			// PlanetDegree for the cast.
			str += ((PlanetDegree) plnts.get(i)).getPlanetNameString();
			if (i + 1 < plnts.size())
			{
				str += transitToTransitAspect.getAspectNameString();
			}
		}
		return str;
	}
}
