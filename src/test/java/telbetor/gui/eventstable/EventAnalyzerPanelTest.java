package telbetor.gui.eventstable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import telbetor.AspectFinder;
import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.analyse.Feature;
import telbetor.analyse.PDPUtil;
import telbetor.analyse.PDPUtil2;
import telbetor.analyse.PlanetWithRelations;
import telbetor.analyse.ProfileData;
import telbetor.analyse.Util;
import telbetor.gui.DataEntryPanel;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The event analyzer of issue 9 on records test1 and test2, their events generated and saved
 * under test names, fed to the panel the way AnalyserFrame feeds it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EventAnalyzerPanelTest {

	static final int HS = DataEntryPanel.SELECTED_HOUSE_SYSTEM;
	static Chart test1, test2;
	static JFrame frame;
	static EventAnalyzerPanel panel;

	/** A record's natal chart, computed as DataEntryPanel computes it. */
	static class Chart {
		String name;
		Calendar birth;
		double lon, lat;
		ArrayList<PlanetDegree> planets, houses;
		ProfileData pfd;

		Chart(String name, String date, String zone, double lon, double lat) {
			this.name = name;
			this.lon = lon;
			this.lat = lat;
			birth = DataEntryPanel.getBirthDate(date, zone);
			planets = Computations.computeAllPlanets(birth);
			houses = Computations.computeAllHouses(birth, lon, lat, HS);
			pfd = Util.computeOrLoadProfileData(name, houses, planets);
		}

		/**
		 * Generates the transits of Sun and Moon over some days from a year after birth, as the
		 * events panel does, and saves them with notes-file events as its Save does.
		 */
		void generateAndSave(int days, String... notes) throws Exception {
			SettingsPanel settings = new SettingsPanel();
			((JCheckBox) settings.tranPlanets.get(0)).setSelected(true);
			((JCheckBox) settings.tranPlanets.get(1)).setSelected(true);
			Calendar start = (Calendar) birth.clone();
			start.add(Calendar.YEAR, 1);
			Calendar end = (Calendar) start.clone();
			end.add(Calendar.DATE, days);
			List<Event> events = new ArrayList<Event>();
			CountDownLatch done = new CountDownLatch(1);
			new EventGenerator(new EventUpdateListener() {
				public void onStart() {
				}

				public void onEventUpdate(ArrayList evts, int percentage) {
					events.addAll(evts);
				}

				public void onFinish() {
					done.countDown();
				}
			}).findEvents(birth, lon, lat, start, end, settings.getHouses(), HS, settings.getProgPlanets(),
					settings.getTransitPlanets(), true, false, false);
			assertTrue(done.await(60, TimeUnit.SECONDS));
			for (String line : notes) {
				events.add(Event.resolve(line));
			}
			PDPUtil.addEventsToFileAuto(events, name);
		}

		/** The frame's feed: a new PDPUtil2 for the chart, then the panel's chart listener. */
		void show() throws Exception {
			AspectFinder.findNearestAspectPlanets(planets, houses, AspectFinder.ACTIVE_ASP_ORB);
			onEdt(() -> {
				PDPUtil2 pdpUtil2 = new PDPUtil2();
				panel.pdpUtil2 = pdpUtil2;
				pdpUtil2.init(name, birth, pfd, lon, lat, HS);
				if (PDPUtil.profileDataExists(name)) {
					pdpUtil2.initMaps();
				}
				panel.onNatalDataChange(name, birth, lon, lat, HS, pfd, houses, planets);
			});
		}

		void delete() {
			for (String dir : new String[] {"resources/analysis/", "reports/"}) {
				File folder = new File(dir + name);
				File[] files = folder.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					files[i].delete();
				}
				folder.delete();
			}
		}
	}

	@BeforeAll
	static void generate() throws Exception {
		// resources/databank/horoscopes.txt: test1,12-06-1981 00:05:00,78,27,E,17,21,N,GMT+5:30
		// and test2,18-12-1976 23:45:00,82,13,E,16,56,N,GMT+5:30
		test1 = new Chart("junit-analyzer-test1", "12-06-1981 00:05:00", "GMT+5:30", 78 + 27 / 60.0, 17 + 21 / 60.0);
		test2 = new Chart("junit-analyzer-test2", "18-12-1976 23:45:00", "GMT+5:30", 82 + 13 / 60.0, 16 + 56 / 60.0);
		// The Sun's sign ingresses, as a notes file gives them: transiting through Gemini in 1982,
		// progressed through Leo from 2022.
		test1.generateAndSave(2, "501, TSun(0Gem00), -->, TSun(29Gem59), 21-May-1982 11:23, 21-Jun-1982 18:23, 0, , false",
				"502, PSun(0Leo00), -->, PSun(29Leo59), 01-Aug-2022 0:00, 01-Oct-2053 0:00, 0, , false");
		test2.generateAndSave(1);
		onEdt(() -> {
			panel = new EventAnalyzerPanel();
			frame = new JFrame();
			frame.add(panel);
			frame.setSize(1000, 950);
			frame.setVisible(true);
		});
	}

	@AfterAll
	static void cleanUp() throws Exception {
		onEdt(() -> frame.dispose());
		test1.delete();
		test2.delete();
	}

	@Test
	@Order(1)
	void savedChartGivesFeaturesAndTheirActivations() throws Exception {
		test1.show();
		List<String> features = new ArrayList<String>();
		for (int i = 0; i < panel.featureModel.size(); i++) {
			features.add(panel.featureModel.get(i).toString());
		}
		// The ruler of each test1 planet's sign has it as a feature: Sun 20Gem43, Moon 16Lib25,
		// Mercury 5Can00, Venus 7Can57, Mars 4Gem39, Jupiter 0Lib46, Saturn 3Lib02, Uranus 27Sco09,
		// Neptune 23Sag33, Rahu 2Leo36, Ketu 2Aqu36.
		for (String f : new String[] {"Mer - Sun (Gem)", "Ven - Moon (Lib)", "Moon - Mer (Can)", "Moon - Ven (Can)",
				"Mer - Mar (Gem)", "Ven - Jup (Lib)", "Ven - Sat (Lib)", "Mar - Ura (Sco)", "Jup - Nep (Sag)",
				"Sun - Rahu (Leo)", "Sat - Ketu (Aqu)"}) {
			assertTrue(features.contains(f), f + " in " + features);
		}
		// A feature is activated by its planet or dispositee entering a sign that either rules. The
		// Sun entering Gemini activates the features of the Sun with Mercury, the Sun entering Leo
		// every feature of the Sun (with Mercury by its navamsa Leo, with Mars by the Sun's, Aries).
		Map<String, Integer> activations = Map.of("Mer - Sun (Gem)", 2, "Sun - Mer (Leo)", 2, "Sun - Rahu (Leo)", 1,
				"Mar - Sun (Ari)", 1);
		for (int i = 0; i < features.size(); i++) {
			int index = i;
			onEdt(() -> panel.featuresList.setSelectedIndex(index));
			assertEquals(activations.getOrDefault(features.get(i), 0), panel.featureMatcherTable.getRowCount(),
					features.get(i));
		}
		onEdt(() -> panel.featuresList.setSelectedValue(feature("Mer - Sun (Gem)"), false));
		List<Event2> rows = panel.featureMatcherTable.getEvModel().getData();
		long[] starts = {rows.get(0).getFrom().getTimeInMillis(), rows.get(1).getFrom().getTimeInMillis()};
		Arrays.sort(starts);
		assertEquals(day(1982, Calendar.MAY, 21), starts[0]);
		assertEquals(day(2022, Calendar.AUGUST, 1), starts[1]);
	}

	@Test
	@Order(2)
	void filterChangeAfterResortRecomputesForTheSelectedActivation() throws Exception {
		test1.show();
		EventsTable3 matcher = panel.featureMatcherTable;
		onEdt(() -> {
			panel.featuresList.setSelectedValue(feature("Mer - Sun (Gem)"), false);
			panel.mainHouseSigns.setSelectedValue("-", false);
			// Re-sorted by start (descending, or back to ascending) so view rows are not model rows.
			matcher.getRowSorter().toggleSortOrder(2);
			if (matcher.convertRowIndexToModel(0) == 0) {
				matcher.getRowSorter().toggleSortOrder(2);
			}
		});
		int in1982 = year(matcher.getEvModel().getData().get(matcher.convertRowIndexToModel(0))) == 1982 ? 0 : 1;
		// A click on the Gemini activation lists the saved transits of 11-12 June 1982.
		onEdt(() -> click(matcher, in1982));
		assertOnlyJune1982Rows();
		// Unticking a filter planet (Saturn) recomputes for the selected row.
		onEdt(() -> panel.rulerOccupantFilterList.get(6).doClick());
		assertOnlyJune1982Rows();
		// The Leo activation (2022-2053) holds none of the saved transits.
		onEdt(() -> {
			matcher.setRowSelectionInterval(1 - in1982, 1 - in1982);
			panel.rulerOccupantFilterList.get(6).doClick();
		});
		assertEquals(0, panel.rulerAspectorTable.getRowCount());
		assertEquals(0, panel.houseAspectorsTable.getRowCount());
	}

	@Test
	@Order(3)
	void reportListsHousesPlanetsAndFeatures() throws Exception {
		test1.show();
		onEdt(() -> panel.reportButton.doClick());
		List<String> lines = Files.readAllLines(new File("reports/" + test1.name + "/" + test1.name + ".txt").toPath());
		// Rulers: the sign's, the navamsa's, then the co-ruler of Aquarius or Pisces. Asc 13Pis58
		// is in Pisces (Jupiter, Neptune) and the navamsa of Scorpio (Mars); Mc 18Sag14 in
		// Sagittarius (Jupiter) and the navamsa of Virgo (Mercury); the Sun 20Gem43 in Gemini
		// (Mercury) and the navamsa of Aries (Mars).
		assertTrue(lines.get(0).startsWith("Asc\t Rulers:Jup,Mar,Nep,;\t Occupants: "), lines.get(0));
		assertTrue(lines.get(9).startsWith("Mc\t Rulers:Jup,Mer,;\t Occupants: "), lines.get(9));
		assertEquals("----------------------------", lines.get(12));
		assertTrue(lines.get(13).startsWith("Sun\t Rulers:Mer,Mar,;\t Occupants: "), lines.get(13));
		assertEquals("----------------------------", lines.get(24));
		assertEquals("Natal Features:", lines.get(25));
		List<Feature> features = panel.pdpUtil.getFeatures();
		for (int i = 0; i < features.size(); i++) {
			assertTrue(lines.get(26 + i).contains(features.get(i).toString() + " ["), lines.get(26 + i));
		}
		assertTrue(lines.contains("Feature Natal Relations"));
	}

	@Test
	@Order(4)
	void secondChartKeepsItsNatalRows() throws Exception {
		test1.show();
		// test1 relates Rahu with Mercury and Ketu with the Moon as occupants: codes 11-2 and 12-1.
		assertNatalRow(test1, 11, 2, false);
		assertNatalRow(test1, 12, 1, false);
		test2.show();
		int rows = 0;
		for (PlanetDegree pd : test2.pfd.getPlanets()) {
			for (boolean aspect : new boolean[] {false, true}) {
				Map<PlanetDegree, ArrayList<PlanetWithRelations>> relations = aspect ? test2.pfd.planetVsAspectorsMap
						: test2.pfd.planetVsOccupantsMap;
				for (PlanetWithRelations pwr : relations.get(pd)) {
					if (pwr.planet.getName() <= 8) {
						assertNatalRow(test2, pd.getName(), pwr.planet.getName(), aspect);
						rows++;
					}
				}
			}
		}
		assertTrue(rows > 20, "natal rows: " + rows);
	}

	/** A natal row of the chart, dated at its birth, for the pair in either order. */
	static void assertNatalRow(Chart c, int p1, int p2, boolean aspect) {
		Map<PlanetDegree, Map<Integer, ArrayList<Event2>>> map = aspect ? panel.pdpUtil.planetAspectEventsMap
				: panel.pdpUtil.planetOccupantEventsMap;
		int found = 0;
		for (int[] pair : new int[][] {{p1, p2}, {p2, p1}}) {
			Map<Integer, ArrayList<Event2>> byPlanet = map.get(c.pfd.getPlanetByName(pair[0]));
			for (Event2 e : byPlanet == null || byPlanet.get(pair[1]) == null ? new ArrayList<Event2>() : byPlanet.get(pair[1])) {
				if (e.getRelation() == (aspect ? 29 : 31) && e.getFrom().getTimeInMillis() == c.birth.getTimeInMillis()) {
					found++;
				}
			}
		}
		assertEquals(1, found, c.name + " " + p1 + (aspect ? ">" : ":") + p2);
	}

	void assertOnlyJune1982Rows() {
		for (EventsTable3 table : new EventsTable3[] {panel.rulerAspectorTable, panel.houseAspectorsTable}) {
			assertTrue(table.getRowCount() > 0);
			for (Event2 e : table.getEvModel().getData()) {
				assertTrue(e.getFrom().getTimeInMillis() >= day(1982, Calendar.JUNE, 11)
						&& e.getTo().getTimeInMillis() <= day(1982, Calendar.JUNE, 13), e.toString());
			}
		}
	}

	static void click(EventsTable3 table, int viewRow) {
		table.setRowSelectionInterval(viewRow, viewRow);
		Rectangle r = table.getCellRect(viewRow, 0, true);
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2,
				r.y + 2, 1, false, MouseEvent.BUTTON1));
	}

	static Feature feature(String name) {
		for (int i = 0; i < panel.featureModel.size(); i++) {
			if (panel.featureModel.get(i).toString().equals(name)) {
				return panel.featureModel.get(i);
			}
		}
		return null;
	}

	/** Start of a day where the saved files' dates are read (the default time zone). */
	static long day(int year, int month, int date) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, date);
		return c.getTimeInMillis();
	}

	static int year(Event2 e) {
		return e.getFrom().get(Calendar.YEAR);
	}

	interface EdtTask {
		void run() throws Exception;
	}

	static void onEdt(EdtTask task) throws Exception {
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				task.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}
}
