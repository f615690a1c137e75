package telbetor.gui.eventstable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telbetor.gui.Swing.onEdt;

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
import telbetor.gui.SavedChart;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The event analyzer on records test1 and test2, their events generated and saved
 * under test names, fed to the panel the way AnalyserFrame feeds it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EventAnalyzerPanelTest {

	static final int HS = DataEntryPanel.SELECTED_HOUSE_SYSTEM;
	static final long HOUR = 3600000L, DAY = 86400000L, STEP = 1215 * 60000L;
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
		 * Generates events over some days from start as the events panel does, with the transiting
		 * Sun and Moon and no progressed planet (one-minute steps) or, without transits, with the
		 * progressed Sun alone (1215-minute steps), and saves them with notes-file events as its
		 * Save does.
		 */
		void generateAndSave(Calendar start, int days, boolean transits, String... notes) throws Exception {
			SettingsPanel settings = new SettingsPanel();
			settings.unSelectAllPlanets();
			if (!transits) {
				settings.selectPlanet(0);
			}
			((JCheckBox) settings.tranPlanets.get(0)).setSelected(transits);
			((JCheckBox) settings.tranPlanets.get(1)).setSelected(transits);
			Calendar end = (Calendar) start.clone();
			end.add(Calendar.DATE, days);
			List<Event> events = SavedChart.generate(birth, lon, lat, start, end, settings.getHouses(), HS,
					settings.getProgPlanets(), settings.getTransitPlanets(), transits, false, false);
			for (String line : notes) {
				events.add(Event.resolve(line));
			}
			PDPUtil.addEventsToFileAuto(events, name);
		}

		Calendar yearAfterBirth() {
			Calendar c = (Calendar) birth.clone();
			c.add(Calendar.YEAR, 1);
			return c;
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
		// The transits of 11-13 June 1982 with the transiting Sun's Gemini ingress as a notes file
		// gives it, and the progressed Sun of 1991-1994.
		test1.generateAndSave(test1.yearAfterBirth(), 2, true,
				"501, TSun(0Gem00), -->, TSun(29Gem59), 21-May-1982 11:23, 21-Jun-1982 18:23, 0, , false");
		Calendar from1991 = Calendar.getInstance();
		from1991.clear();
		from1991.set(1991, Calendar.JANUARY, 1);
		test1.generateAndSave(from1991, 4 * 365, false);
		test2.generateAndSave(test2.yearAfterBirth(), 1, true);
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
		// A feature is activated by its planet or dispositee entering a sign or navamsa that either
		// rules. The Sun enters Gemini (the notes line, 1982) and, progressed, is in Gemini and in
		// the navamsa of Gemini (26°40'-30°) from the 1991 run's start: these activate the features
		// of the Sun with Mercury. It enters the navamsa of Leo (3°20' Cancer) in 1994, 3°20' at
		// about a degree a year after entering Cancer: this activates every feature of the Sun
		// (with Mars by the Sun's navamsa, Aries). Cancer and its navamsa, the Moon's, activate none.
		Map<String, Integer> activations = Map.of("Mer - Sun (Gem)", 4, "Sun - Mer (Leo)", 4, "Sun - Rahu (Leo)", 1,
				"Mar - Sun (Ari)", 1);
		for (int i = 0; i < features.size(); i++) {
			int index = i;
			onEdt(() -> panel.featuresList.setSelectedIndex(index));
			assertEquals(activations.getOrDefault(features.get(i), 0), panel.featureMatcherTable.getRowCount(),
					features.get(i));
		}
		onEdt(() -> panel.featuresList.setSelectedValue(feature("Mer - Sun (Gem)"), false));
		List<Event2> rows = new ArrayList<Event2>(panel.featureMatcherTable.getEvModel().getData());
		rows.sort((a, b) -> a.getFrom().compareTo(b.getFrom()));
		assertEquals(day(1982, Calendar.MAY, 21), rows.get(0).getFrom().getTimeInMillis());
		// The progressed Sun enters Cancer one year of 365.25 days after birth for each day the Sun
		// took to reach it at the June solstice, 21 June 1981 11:44:46 UT (Meeus, ch. 27): on
		// 28 Feb 1991 05:17 UT. The run finds it at its next 1215-minute step, the progressed time
		// cut to whole minutes (6 hours), and the reader keeps the day.
		long cancer = ZonedDateTime.of(1991, 2, 28, 5, 17, 0, 0, ZoneOffset.UTC).toInstant().toEpochMilli();
		for (Event2 e : rows.subList(1, 3)) {
			assertEquals(day(1991, Calendar.JANUARY, 1), e.getFrom().getTimeInMillis());
			long to = e.getTo().getTimeInMillis();
			assertTrue(to > cancer - DAY && to <= cancer + STEP + 6 * HOUR, e.toString());
		}
		assertEquals(1994, year(rows.get(3)));
	}

	@Test
	@Order(2)
	void filterChangeAfterResortRecomputesForTheSelectedActivation() throws Exception {
		test1.show();
		EventsTable3 matcher = panel.featureMatcherTable;
		// Model rows of the notes line's Gemini activation (1982) and of another (1991 or 1994).
		int[] model = new int[2];
		onEdt(() -> {
			panel.featuresList.setSelectedValue(feature("Mer - Sun (Gem)"), false);
			panel.mainHouseSigns.setSelectedValue("-", false);
			List<Event2> data = matcher.getEvModel().getData();
			for (int i = 0; i < data.size(); i++) {
				model[year(data.get(i)) == 1982 ? 0 : 1] = i;
			}
			// Re-sorted by start (ascending, or else descending) so the 1982 row's view row is not
			// its model row.
			matcher.getRowSorter().toggleSortOrder(2);
			if (matcher.convertRowIndexToView(model[0]) == model[0]) {
				matcher.getRowSorter().toggleSortOrder(2);
			}
		});
		int view1982 = matcher.convertRowIndexToView(model[0]);
		assertTrue(view1982 != model[0]);
		// A click on it lists the saved transits of 11-12 June 1982.
		onEdt(() -> click(matcher, view1982));
		assertOnlyJune1982Rows();
		// Unticking a filter planet (Saturn) recomputes for the selected row.
		onEdt(() -> panel.rulerOccupantFilterList.get(6).doClick());
		assertOnlyJune1982Rows();
		// A later activation holds none of the saved transits.
		onEdt(() -> {
			int view = matcher.convertRowIndexToView(model[1]);
			matcher.setRowSelectionInterval(view, view);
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
		// A report that can't be opened, here as a plain file holds its folder's name, stops there.
		assertTrue(new File("reports/" + test2.name).createNewFile());
		ReportGenerator failing = new ReportGenerator();
		failing.pdpUtil = panel.pdpUtil;
		failing.pdpUtil2 = panel.pdpUtil2;
		failing.pfd = panel.pfd;
		failing.horoscopeName = test2.name;
		failing.generateReport();
		assertEquals(0, new File("reports/" + test2.name).length());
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

	@Test
	@Order(5)
	void ignoredRowStaysGone() throws Exception {
		test1.show();
		showJune1982();
		Event2 ignored = panel.rulerAspectorTable.getEvModel().getData().get(0);
		File folder = new File("resources/analysis/" + test1.name);
		Map<String, List<String>> before = new TreeMap<String, List<String>>();
		for (File f : folder.listFiles()) {
			before.put(f.getName(), Files.readAllLines(f.toPath()));
		}
		onEdt(() -> {
			EventsTable3 table = panel.rulerAspectorTable;
			Rectangle r = table.getCellRect(table.convertRowIndexToView(0), 0, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
					MouseEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
			JPopupMenu shown = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			((JMenuItem) shown.getComponent(0)).doClick();
		});
		assertFalse(panel.rulerAspectorTable.getEvModel().getData().contains(ignored));
		// Only the event's own lines changed, their seventh field now "ignore".
		int marked = 0;
		for (File f : folder.listFiles()) {
			List<String> now = Files.readAllLines(f.toPath());
			assertEquals(before.get(f.getName()).size(), now.size());
			for (int i = 0; i < now.size(); i++) {
				if (!now.get(i).equals(before.get(f.getName()).get(i))) {
					String[] fields = now.get(i).split(",");
					assertEquals("" + ignored.getId(), fields[0].trim());
					assertEquals("ignore", fields[6]);
					marked++;
				}
			}
		}
		assertTrue(marked > 0);
		// Recomputed for the same activation, and with the record loaded again.
		showJune1982();
		assertFalse(panel.rulerAspectorTable.getEvModel().getData().contains(ignored));
		test1.show();
		showJune1982();
		assertFalse(panel.rulerAspectorTable.getEvModel().getData().contains(ignored));
	}

	/** Picks the feature Mer - Sun (Gem) and clicks its 1982 activation. */
	static void showJune1982() throws Exception {
		onEdt(() -> {
			panel.featuresList.setSelectedValue(feature("Mer - Sun (Gem)"), false);
			panel.mainHouseSigns.setSelectedValue("-", false);
			EventsTable3 matcher = panel.featureMatcherTable;
			for (int i = 0; i < matcher.getRowCount(); i++) {
				if (year(matcher.getEvModel().getData().get(matcher.convertRowIndexToModel(i))) == 1982) {
					click(matcher, i);
				}
			}
		});
		assertOnlyJune1982Rows();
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

	static void assertOnlyJune1982Rows() {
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
}
