package telbetor.analyse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.gui.DataEntryPanel;
import telbetor.gui.SavedChart;
import telbetor.gui.eventstable.Event;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The saved events of record test1 (12-06-1981 00:05 GMT+5:30, 78E27 17N21) read back into the
 * PDPUtil2 the analysis panels share: two days of Sun and Moon transits from a year after birth
 * saved as pair files, and two days of February 1983 with the 3° orb saved as wide aspects.
 */
class PDPUtil2ReadBackTest {

	static final String NAME = "junit-pdputil2-read-back";
	static final Interval JUNE_1982 = new Interval(new DateTime(1982, 6, 10, 0, 0), new DateTime(1982, 6, 14, 0, 0));
	static final Interval FEBRUARY_1983 = new Interval(new DateTime(1983, 2, 5, 0, 0), new DateTime(1983, 2, 13, 0, 0));
	static Vector<Event> events;
	static ProfileData pfd;
	static PDPUtil2 pdpUtil2 = new PDPUtil2();

	@BeforeAll
	static void generateSaveAndRead() throws Exception {
		Calendar birth = DataEntryPanel.getBirthDate("12-06-1981 00:05:00", "GMT+5:30");
		double lon = 78 + 27 / 60.0, lat = 17 + 21 / 60.0;
		int hs = DataEntryPanel.SELECTED_HOUSE_SYSTEM;
		ArrayList<PlanetDegree> houses = Computations.computeAllHouses(birth, lon, lat, hs);
		pfd = Util.computeOrLoadProfileData(NAME, houses, Computations.computeAllPlanets(birth));
		Calendar start = (Calendar) birth.clone();
		start.add(Calendar.YEAR, 1);
		events = generate(birth, lon, lat, hs, start, false);
		PDPUtil.addEventsToFileAuto(events, NAME);
		start = DataEntryPanel.getBirthDate("08-02-1983 00:00:00", "GMT");
		PDPUtil.addWideAspectsToFileAuto(pfd.filterWideAspects(generate(birth, lon, lat, hs, start, true), birth), NAME);
		pdpUtil2.init(NAME, birth, pfd, lon, lat, hs);
		pdpUtil2.initMaps();
	}

	/** The events panel's run over two days, all houses, transiting Sun and Moon. */
	static Vector<Event> generate(Calendar birth, double lon, double lat, int hs, Calendar start, boolean wide)
			throws Exception {
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DATE, 2);
		return SavedChart.generate(birth, lon, lat, start, end, Computations.houses.clone(), hs, Computations.allPlanets.clone(),
				new int[] {0, 1}, true, false, wide);
	}

	@AfterAll
	static void cleanUp() {
		File folder = new File("resources/analysis/" + NAME);
		for (File f : folder.listFiles()) {
			f.delete();
		}
		folder.delete();
	}

	@Test
	void mcEventsAreReadBack() {
		// The transiting Moon's rows on the MC (code 210): sextiles near 18Aqu to the natal
		// (18Sag14), progressed and regressed cusps.
		Set<String> saved = new TreeSet<String>();
		for (Event e : events) {
			if (e.getP1().getName() == 1 && e.getP2().getName() == 210) {
				saved.add("" + e.getId());
			}
		}
		assertFalse(saved.isEmpty());
		for (int[] pair : new int[][] {{210, 1}, {1, 210}}) {
			Set<String> read = new TreeSet<String>();
			for (EventInterval ei : pdpUtil2.getMatchingAspects(pair[0], pair[1], JUNE_1982)) {
				read.add(ei.id);
				assertAspect(ei, 60, 0.05);
			}
			assertEquals(saved, read);
		}
	}

	@Test
	void wideAspectIsFoundInBothPairOrders() {
		// The natal Sun (20Gem43) and III (20Tau21), 30° apart, are in no aspect; the transiting
		// Sun, near 20Aqu on 9 February 1983, squares III within 3° for about six days.
		List<EventInterval> sunFirst = new ArrayList<EventInterval>(), houseFirst = new ArrayList<EventInterval>();
		pdpUtil2.computeWideAspect(0, 203, FEBRUARY_1983, sunFirst);
		pdpUtil2.computeWideAspect(203, 0, FEBRUARY_1983, houseFirst);
		assertFalse(sunFirst.isEmpty());
		assertEquals(sunFirst, houseFirst);
		for (EventInterval ei : sunFirst) {
			assertAspect(ei, 270, 3.05);
		}
	}

	/** The first object is the angle ahead of the second, within the orb. */
	static void assertAspect(EventInterval ei, double angle, double orb) {
		double off = Math.abs(Computations.convertToCorrectDegree(ei.pd1.getDegree() - ei.pd2.getDegree()) - angle);
		assertTrue(Math.min(off, 360 - off) <= orb, ei.toString());
	}
}
