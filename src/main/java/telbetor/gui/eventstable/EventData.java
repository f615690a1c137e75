/*
 * Holds the data for one event: natal, progressed and transit lists, plus birth date, coordinates
 * and house system. Each constructor fills only its own part, and the other fields keep their
 * defaults.
 */
package telbetor.gui.eventstable;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Contains all the necessary event data for the associated event.
 */
public class EventData {
	public ArrayList natalPlanets = new ArrayList();
	public ArrayList natalHouses = new ArrayList();
	public ArrayList progressedPlanets = new ArrayList();
	public ArrayList progressedHouses = new ArrayList();
	public ArrayList transits = new ArrayList();
	private Calendar birthDate;
	private Calendar eventDate;
	private int houseSystem;
	private double longitude;
	private double latitude;

	public EventData(ArrayList natalPlanets, ArrayList natalHouses,
			ArrayList progressedPlanets, ArrayList progressedHouses,
			ArrayList transits) {
		// addAll copies the elements into this object's own lists, so later changes to the
		// caller's lists do not show here. A null argument throws a NullPointerException.
		this.natalPlanets.addAll(natalPlanets);
		this.natalHouses.addAll(natalHouses);
		this.progressedPlanets.addAll(progressedPlanets);
		this.progressedHouses.addAll(progressedHouses);
		this.transits.addAll(transits);

	}

	public EventData(Calendar birthDate, double longitude, double latitude,
			int houseSystem) {
		// The five lists stay empty with this constructor.
		this.birthDate = birthDate;
		this.latitude = latitude;
		this.longitude = longitude;
		this.houseSystem = houseSystem;
	}

	@Override
	public String toString() {
		return "EventData={natalPlanets=" + natalPlanets
				+ "; progressedPlanets=" + progressedPlanets + "; transits="
				+ transits + "}";
	}

}
