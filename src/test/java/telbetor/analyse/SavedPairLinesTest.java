package telbetor.analyse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import telbetor.AspectName;
import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.PlanetName;
import telbetor.gui.DataEntryPanel;
import telbetor.gui.SavedChart;
import telbetor.gui.eventstable.Event;
import telbetor.gui.eventstable.Event2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Lines of a saved analysis of record test1 read back by ProgressedDataProcessor and PDPUtil:
 * Mercury's direct station, a progressed Venus joined with the natal Sun and a progressed Sun
 * joined with the natal house VI, saved as the events panel's Save writes them.
 */
class SavedPairLinesTest {

	static final String NAME = "junit-saved-pair-lines";
	static Calendar birth = DataEntryPanel.getBirthDate("12-06-1981 00:05:00", "GMT+5:30");
	static ProfileData pfd;

	@BeforeAll
	static void save() {
		double lon = 78 + 27 / 60.0, lat = 17 + 21 / 60.0;
		int hs = DataEntryPanel.SELECTED_HOUSE_SYSTEM;
		pfd = Util.computeOrLoadProfileData(NAME, Computations.computeAllHouses(birth, lon, lat, hs), Computations.computeAllPlanets(birth));
		List<Event> events = new ArrayList<Event>();
		events.add(event(1, PlanetName.MERCURY, 95.0, AspectName.DIRECT, PlanetName.MERCURY, 95.0, PlanetDegree.PROGRESSED));
		// Gemini (2), the join sign, holds the natal Sun, so the navamsa filter keeps the joins.
		events.add(event(2, PlanetName.VENUS, 120.0, AspectName.SIGN_JOIN, PlanetName.SUN, 80.7, PlanetDegree.NATAL));
		events.add(event(3, PlanetName.SUN, 135.0, AspectName.SIGN_JOIN, PlanetName.VI, 131.7, PlanetDegree.NATAL));
		PDPUtil.addEventsToFileAuto(events, NAME);
	}

	static Event event(int id, int p1, double deg1, int relation, int p2, double deg2, int dynamic2) {
		Calendar to = (Calendar) birth.clone();
		to.add(Calendar.YEAR, 30);
		return new Event(id, new PlanetDegree(p1, deg1, PlanetDegree.PROGRESSED), new PlanetDegree(p2, deg2, dynamic2),
				relation, birth, to, "", 2, null);
	}

	@AfterAll
	static void cleanUp() {
		SavedChart.delete(NAME);
	}

	@Test
	void directStationIsNoAspect() throws Exception {
		ProgressedDataProcessor pdp = new ProgressedDataProcessor();
		pdp.pfd = pfd;
		List<List<EventInterval>> lists = pdp.readEvents(NAME, "Mer", "Mer");
		assertEquals(0, lists.get(0).size() + lists.get(1).size() + lists.get(2).size());
	}

	@Test
	void originalsFollowTheHouseOrPlanetTheListIsReadFor() {
		PDPUtil pdpUtil = new PDPUtil();
		pdpUtil.init(NAME, birth, pfd, 0, 0, DataEntryPanel.SELECTED_HOUSE_SYSTEM);
		pdpUtil.initMaps();
		// Read for Venus the line is ruler first, for the Sun ruler second; the house line is
		// written planet first.
		assertOriginals(pdpUtil.planetOccupantEventsMap.get(pfd.getPlanetByName(PlanetName.VENUS)).get(PlanetName.SUN),
				PlanetName.VENUS, PlanetName.SUN);
		assertOriginals(pdpUtil.planetOccupantEventsMap.get(pfd.getPlanetByName(PlanetName.SUN)).get(PlanetName.VENUS),
				PlanetName.SUN, PlanetName.VENUS);
		assertOriginals(pdpUtil.houseOccupantEventsMap.get(pfd.getHouseByName(PlanetName.VI)).get(PlanetName.SUN),
				PlanetName.VI, PlanetName.SUN);
	}

	/** The list holds one saved event, its originals the first and second names given. */
	static void assertOriginals(List<Event2> events, int p1, int p2) {
		int saved = 0;
		for (Event2 e : events) {
			if (e.getId() < 100000) {
				saved++;
				assertEquals(p1, e.getOriginalP1().getName(), e.toString());
				assertEquals(p2, e.getOriginalP2().getName(), e.toString());
			}
		}
		assertTrue(saved == 1, events.toString());
	}
}
