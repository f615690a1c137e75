/*
 * Finds aspect events for a birth chart on a background thread and reports them to an
 * EventUpdateListener. findEvents computes natal planets, normalizes house codes and calls onStart
 * before starting the thread. doCalculations turns each TransitAspect into an Event, sends the
 * batch through onEventUpdate, and then either moves to the next date window or calls onFinish.
 */
package telbetor.gui.eventstable;

import telbetor.Computations;
import telbetor.TransitAspect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * For the Regular Event Analyser.
 */
public class EventGenerator {
	EventUpdateListener listener;
	ArrayList natals;
	ArrayList natalHouses;
	Calendar finishDate;

	public EventGenerator(EventUpdateListener listener) {
		this.listener = listener;
	}

	int increment = 30;
	private int eventId = 1;

	AllEventGenerator evtGen = new AllEventGenerator();

	public void findEvents(final Calendar birthDate, final double longitude,
			final double latitude, final Calendar startDate,
			final Calendar endDate, final int[] houses, final int houseSystem,
			final int[] progPlanets, final int[] transitPlanets,
			final boolean transits, final boolean transitProgAspects,
			final boolean wideAspects) {

		natals = Computations.computeAllPlanets(birthDate);
		// Codes above 200 lose 200, so 205 becomes 5. This changes the caller's array in place.
		for (int i = 0; i < houses.length; i++) {
			if (houses[i] > 200) {
				houses[i] = houses[i] - 200;
			}
		}
		listener.onStart();

		// Cloning keeps the caller's endDate unchanged. eDate is a separate copy because
		// doCalculations advances it with add.
		finishDate = (Calendar) endDate.clone();
		final Calendar eDate = (Calendar) finishDate.clone();
		// onEventUpdate and onFinish run on this new thread, not on the thread that called
		// findEvents.
		Thread thread = new Thread() {
			@Override
			public void run() {
				doCalculations(birthDate, longitude, latitude, startDate, eDate,
						houses, houseSystem, progPlanets, transitPlanets,
						transits, transitProgAspects, wideAspects);
			}
		};
		thread.start();
	}

	private void doCalculations(Calendar birthDate, double longitude,
			double latitude, Calendar startDate, Calendar endDate,
			int[] houses, int houseSystem, int[] progPlanets,
			int[] transitPlanets, boolean transits,
			boolean transitProgAspects, boolean wideAspects) {
		ArrayList allAspects = new ArrayList();

		allAspects.addAll(evtGen.findAllAspects(houses, progPlanets,
				transitPlanets, transits, natals, birthDate, startDate,
				endDate, longitude, latitude, houseSystem, transitProgAspects,
				wideAspects));

		ArrayList events = new ArrayList();
		for (int i = 0; i < allAspects.size(); i++) {
			TransitAspect tra = (TransitAspect) allAspects.get(i);
			// eventId is a field, so ids keep counting up across batches and calls on the same
			// generator.
			events.add(new Event(eventId++, tra.getTransitingPlanet(), tra
					.getAspectedPlanet(), tra.getAspectName(), tra
					.getStartDate(), tra.getEndDate(), "", tra.getJoinSign(),
					new EventData(birthDate, longitude, latitude, houseSystem)));
		}

		listener.onEventUpdate(events, 0);

		// While the window end is before finishDate, the next window starts at the old end and
		// endDate moves forward increment days. For example, an end of day 0 gives a window from
		// day 0 to day 30.
		if (endDate.before(finishDate)) {
			startDate = (Calendar) endDate.clone();
			endDate.add(Calendar.DATE, (int) increment);
			doCalculations(birthDate, longitude, latitude, startDate, endDate,
					houses, houseSystem, progPlanets, transitPlanets, transits,
					transitProgAspects, wideAspects);
		} else {
			listener.onFinish();
		}
	}

	/**
	 * Each element must be a TransitAspect. Its start and end dates are replaced in place by
	 * Computations.getProgressedDate for birthDate.
	 */
	public void convertDates(ArrayList list, Calendar birthDate) {
		Iterator ite = list.iterator();
		while (ite.hasNext()) {
			TransitAspect asp = (TransitAspect) ite.next();
			asp.setStartDate(Computations.getProgressedDate(birthDate, asp
					.getStartDate()));
			asp.setEndDate(Computations.getProgressedDate(birthDate, asp
					.getEndDate()));
		}
	}

}
