package telbetor.gui;

import telbetor.PlanetDegree;
import telbetor.analyse.ProfileData;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Told by DataEntryPanel when a chart is loaded and when the date for progressions and transits
 * changes. A natal change is always followed by a progressed change for the same chart.
 */
public interface HoroscopeDataChangeListener {

	/**
	 * The birth date is a GMT calendar; longitude and latitude are east and north positive, and
	 * the house system is the swisseph code (see HouseSystem). A null or empty name means no
	 * chart.
	 */
	void onNatalDataChange(String horoscopeName, Calendar birthDate, double longitude, double latitude,
			int houseSystem, ProfileData pfd, ArrayList<PlanetDegree> natalHouses,
			ArrayList<PlanetDegree> natalPlanets);

	/**
	 * Both lists are empty when the date lies before the birth.
	 */
	void onProgressedDataChange(ArrayList<PlanetDegree> progHouses, ArrayList<PlanetDegree> progPlanets);

}
