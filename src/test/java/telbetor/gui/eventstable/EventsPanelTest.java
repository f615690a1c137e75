package telbetor.gui.eventstable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telbetor.gui.Swing.onEdt;

import telbetor.AspectName;
import telbetor.Computations;
import telbetor.DateUtil;
import telbetor.PlanetDegree;
import telbetor.analyse.EventInterval;
import telbetor.analyse.ProfileData;
import telbetor.analyse.ProgressedDataProcessor;
import telbetor.analyse.Util;
import telbetor.gui.DataEntryPanel;
import telbetor.gui.Swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.PrintWriter;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The events panel on record test1 (12-06-1981 00:05 GMT+5:30, 78E27 17N21), saved
 * under a test name. Events are generated twice into its table: with the transiting Sun and Moon
 * over two days from its start date, then by its Generate button with the default settings.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EventsPanelTest {

	static final String NAME = "junit-events-panel";
	static final File FOLDER = new File("resources/analysis/" + NAME);
	static final File NOTES = new File("resources/notes/" + NAME + ".txt");
	static final long MINUTE = 60000L, HOUR = 3600000L, DAY = 86400000L, STEP = 1215 * MINUTE;
	/** Angle of each aspect code the generator gives, first planet minus second. */
	static final Map<Integer, Double> ANGLES = Map.of(11, 0.0, 12, 60.0, 13, 300.0, 14, 90.0, 15, 270.0, 16, 120.0,
			17, 240.0, 18, 180.0);
	/** The codes of the progressed rows: ingresses, stations and joins. */
	static final List<Integer> PROGRESSED_CODES = List.of(AspectName.SIGN_INGRESS, AspectName.NAVAMSA_INGRESS,
			AspectName.RETROGRADE, AspectName.DIRECT, AspectName.SIGN_JOIN, AspectName.NVMSA_JOIN);

	static JFrame frame;
	static EventsPanel panel;
	static SettingsPanel settings;
	static AbstractButton generate, save, load, hide, settingsButton, filter, wideAsps;
	static Calendar birth;

	@BeforeAll
	static void generate() throws Exception {
		birth = DataEntryPanel.getBirthDate("12-06-1981 00:05:00", "GMT+5:30");
		double lon = 78 + 27 / 60.0, lat = 17 + 21 / 60.0;
		int hs = DataEntryPanel.SELECTED_HOUSE_SYSTEM;
		ArrayList<PlanetDegree> planets = Computations.computeAllPlanets(birth);
		ArrayList<PlanetDegree> houses = Computations.computeAllHouses(birth, lon, lat, hs);
		ProfileData pfd = Util.computeOrLoadProfileData(NAME, houses, planets);
		onEdt(() -> {
			panel = new EventsPanel();
			frame = new JFrame();
			frame.add(panel);
			frame.setSize(700, 400);
			frame.setVisible(true);
			panel.onNatalDataChange(NAME, birth, lon, lat, hs, pfd, houses, planets);
			generate = button(panel, "execute.png");
			save = button(panel, "menu-saveall.png");
			load = button(panel, "menu-open.png");
			hide = button(panel, "clean.png");
			settingsButton = button(panel, "settings.png");
			filter = button(panel, "filter.png");
			wideAsps = button(panel, "wideAsps");
			// The settings popup: tick the transiting Sun and Moon, then close it.
			settingsButton.doClick();
			settings = find(SettingsPanel.class);
			((JCheckBox) settings.tranPlanets.get(0)).doClick();
			((JCheckBox) settings.tranPlanets.get(1)).doClick();
			settingsButton.doClick();
		});
		// Generate's run with the popup's settings from its start date, a year after birth, but
		// over two days: its 69 years in steps of one minute take over an hour.
		Calendar start = (Calendar) birth.clone();
		start.add(Calendar.YEAR, 1);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DATE, 2);
		CountDownLatch done = new CountDownLatch(1);
		new EventGenerator(new EventUpdateListener() {
			public void onStart() {
				panel.onStart();
			}

			public void onEventUpdate(ArrayList events, int percentage) {
				panel.onEventUpdate(events, percentage);
			}

			public void onFinish() {
				panel.onFinish();
				done.countDown();
			}
		}).findEvents(birth, lon, lat, start, end, settings.getHouses(), hs, settings.getProgPlanets(),
				settings.getTransitPlanets(), settings.includeTransits(), settings.includeProgTrans(), false);
		assertTrue(done.await(60, TimeUnit.SECONDS));
		// Generate with the transits unticked again, the popup's default: the progressed planets
		// and houses over the panel's 69 years, in steps of 1215 minutes.
		onEdt(() -> {
			settingsButton.doClick();
			((JCheckBox) settings.tranPlanets.get(0)).doClick();
			((JCheckBox) settings.tranPlanets.get(1)).doClick();
			settingsButton.doClick();
			generate.doClick();
		});
		for (int i = 0; i < 600 && !generate.isEnabled(); i++) {
			Thread.sleep(100);
		}
		assertTrue(generate.isEnabled());
	}

	@AfterAll
	static void cleanUp() throws Exception {
		onEdt(() -> frame.dispose());
		File[] files = FOLDER.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		FOLDER.delete();
		NOTES.delete();
	}

	@Test
	@Order(1)
	void generateListsTheSolarReturnAndTheProgressedSunsIngressAndLinksRows() {
		List<Event> rows = rows();
		// Transiting Sun on natal Sun comes one tropical year (365.2422 days) after birth, here
		// about 00:24 UT on 12 June 1982; the row spans the 0.017° orb on both sides of it.
		Event solarReturn = null;
		for (Event e : rows) {
			if (e.getP1().getDynamic() == PlanetDegree.TRANSIT && e.getP1().getName() == 0 && e.getP2().getName() == 0
					&& e.getP2().getDynamic() == PlanetDegree.NATAL) {
				solarReturn = e;
			}
		}
		assertNotNull(solarReturn);
		assertEquals(AspectName.CONJUNCTION, solarReturn.getRelation());
		long middle = (solarReturn.getFrom().getTimeInMillis() + solarReturn.getTo().getTimeInMillis()) / 2;
		assertEquals(birth.getTimeInMillis() + Math.round(365.2422 * DAY), middle, 30 * MINUTE);
		// Every transit row is a transiting Sun or Moon whose distance to the other object is its
		// aspect's angle within the orb; every other row is a progressed join, ingress or station.
		for (Event e : rows) {
			if (e.getP1().getDynamic() == PlanetDegree.TRANSIT) {
				assertTrue(e.getP1().getName() == 0 || e.getP1().getName() == 1, e.toString());
				double off = Math.abs(Computations.convertToCorrectDegree(e.getP1().getDegree() - e.getP2().getDegree())
						- ANGLES.get(e.getRelation()));
				assertTrue(Math.min(off, 360 - off) <= 0.02, e.toString());
			} else {
				assertTrue(PROGRESSED_CODES.contains(e.getRelation()), e.toString());
			}
		}
		// In the two-day run with transits on, the progressed Sun's join to the natal Sun spans
		// the whole run in one row, though it is recomputed only every 1215 minutes.
		Calendar runEnd = (Calendar) birth.clone();
		runEnd.add(Calendar.YEAR, 1);
		runEnd.add(Calendar.DATE, 2);
		List<Event> joinRows = new ArrayList<Event>();
		for (Event e : rows) {
			if (e.getP1().getName() == 0 && e.getP1().getDynamic() == PlanetDegree.PROGRESSED && e.getP2().getName() == 0
					&& e.getRelation() == AspectName.SIGN_JOIN && e.getTo().getTimeInMillis() <= runEnd.getTimeInMillis()) {
				joinRows.add(e);
			}
		}
		assertEquals(1, joinRows.size());
		assertEquals(runEnd.getTimeInMillis(), joinRows.get(0).getTo().getTimeInMillis(), MINUTE);
		// The progressed Sun enters Cancer one year of 365.25 days after birth for each day the Sun
		// took to reach it: the June solstice, 21 June 1981 11:44:46 UT (Meeus, Astronomical
		// Algorithms, ch. 27), gives 28 Feb 1991 05:17 UT. Generate finds it at its next 1215-minute
		// step, the progressed time cut to whole minutes (up to 6 hours of real time).
		long solstice = ZonedDateTime.of(1981, 6, 21, 11, 44, 46, 0, ZoneOffset.UTC).toInstant().toEpochMilli();
		long expected = birth.getTimeInMillis() + Math.round((solstice - birth.getTimeInMillis()) * 365.25);
		Event gemini = null, cancer = null;
		for (Event e : rows) {
			if (e.getP1().getName() == 0 && e.getP1().getDynamic() == PlanetDegree.PROGRESSED
					&& e.getRelation() == AspectName.SIGN_INGRESS) {
				if (Computations.getSign(e.getP1().getDegree()) == 3) {
					cancer = e;
				} else if (cancer == null) {
					gemini = e;
				}
			}
		}
		assertNotNull(cancer);
		long from = cancer.getFrom().getTimeInMillis();
		assertTrue(from >= expected && from < expected + STEP + 6 * HOUR, cancer.toString());
		assertEquals(90.0, cancer.getP1().getDegree(), 0.01);
		// The Gemini row ends there, and when the run ends it is linked to the Cancer row.
		assertEquals(2, Computations.getSign(gemini.getP1().getDegree()));
		assertEquals(from, gemini.getTo().getTimeInMillis());
		assertEquals(cancer.getId(), gemini.getNextEventId());
		assertEquals(cancer.getFrom(), gemini.getFinishDate());
	}

	@Test
	@Order(2)
	void saveWritesPairFilesThatTheAnalysisReaderReads() throws Exception {
		onEdt(() -> save.doClick());
		ProgressedDataProcessor pdp = new ProgressedDataProcessor();
		List<List<EventInterval>> sunSun = pdp.readEvents(NAME, "Sun", "Sun");
		assertTrue(new File(FOLDER, "Sun - Sun.txt").isFile());
		// Sun - Sun.txt holds the solar return, the progressed Sun's joins with the natal Sun and
		// its sign and navamsa ingresses; the reader lists joins, aspects and ingresses apart.
		int joins = 0, ingresses = 0;
		Event row = null, cancer = null;
		for (Event e : rows()) {
			if (e.getP1().getName() == 0 && e.getP2().getName() == 0) {
				if (e.getP1().getDynamic() == PlanetDegree.TRANSIT) {
					row = e;
				} else if (e.getRelation() == AspectName.SIGN_JOIN || e.getRelation() == AspectName.NVMSA_JOIN) {
					joins++;
				} else {
					ingresses++;
					if (e.getRelation() == AspectName.SIGN_INGRESS && Computations.getSign(e.getP1().getDegree()) == 3) {
						cancer = e;
					}
				}
			}
		}
		assertEquals(joins, sunSun.get(0).size());
		assertEquals(ingresses, sunSun.get(2).size());
		// The progressed Sun's Cancer ingress reads back as a sign ingress on its day.
		int cancers = 0;
		for (EventInterval ei : sunSun.get(2)) {
			if (ei.eventType.equals("-->") && Computations.getSign(ei.pd1.getDegree()) == 3) {
				assertEquals(PlanetDegree.PROGRESSED, ei.pd1.getDynamic());
				assertEquals(dayStart(cancer.getFrom()), ei.interval.getStartMillis());
				cancers++;
			}
		}
		assertEquals(1, cancers);
		assertEquals(1, sunSun.get(1).size());
		EventInterval read = sunSun.get(1).get(0);
		// The reader keeps the day of each date, the type ">" of an aspect and both objects.
		assertEquals(">", read.eventType);
		assertEquals("" + row.getId(), read.id);
		assertEquals(dayStart(row.getFrom()), read.interval.getStartMillis());
		assertEquals(dayStart(row.getTo()), read.interval.getEndMillis());
		assertEquals(PlanetDegree.TRANSIT, read.pd1.getDynamic());
		assertEquals(PlanetDegree.NATAL, read.pd2.getDynamic());
		assertEquals(row.getP2().getDegree(), read.pd2.getDegree(), 1 / 60.0);
		// The Moon and MC aspect rows land in one file, found with the names in either order.
		int moonMc = 0;
		for (Event e : rows()) {
			if (e.getP1().getName() == 1 && e.getP2().getName() == 210 && AspectName.isAspect(e.getRelation())) {
				moonMc++;
			}
		}
		assertTrue(moonMc > 0);
		assertTrue(new File(FOLDER, "Moon - Mc.txt").isFile());
		assertEquals(moonMc, pdp.readEvents(NAME, "Mc", "Moon").get(1).size());
	}

	@Test
	@Order(3)
	void filterMarksExcludedHousesAndPlanetsAndUnfilterClearsThem() throws Exception {
		List<Event> rows = rows();
		int all = rows.size();
		// With the MC unticked (and the transiting Sun and Moon ticked again), Filter marks the
		// rows on the natal, progressed and regressed MC.
		onEdt(() -> {
			settingsButton.doClick();
			settings.houses.get(210).doClick();
			((JCheckBox) settings.tranPlanets.get(0)).doClick();
			((JCheckBox) settings.tranPlanets.get(1)).doClick();
			filter.doClick();
		});
		int ignored = 0;
		for (Event e : rows) {
			assertEquals(e.getP1().getName() == 210 || e.getP2().getName() == 210, e.isIgnore(), e.toString());
			ignored += e.isIgnore() ? 1 : 0;
		}
		assertTrue(ignored > 0);
		// Closing the popup filters again, the transiting and the progressed Moon excluded as well:
		// the progressed Moon also where its navamsa joins ("pMoon").
		onEdt(() -> {
			((JCheckBox) settings.tranPlanets.get(1)).doClick();
			settings.progPlanets.get(1).doClick();
			settingsButton.doClick();
		});
		int kept = 0;
		for (Event e : rows) {
			assertEquals(e.getP1().getName() == 210 || e.getP2().getName() == 210 || movingMoon(e.getP1())
					|| movingMoon(e.getP2()), e.isIgnore(), e.toString());
			kept += e.isIgnore() ? 0 : 1;
		}
		assertTrue(kept > 0 && kept < all - ignored);
		// Hide leaves the unmarked rows; Filter off clears every mark.
		int keptRows = kept;
		onEdt(() -> hide.doClick());
		assertEquals(keptRows, table().getRowCount());
		onEdt(() -> {
			hide.doClick();
			filter.doClick();
		});
		assertEquals(all, table().getRowCount());
		for (Event e : rows()) {
			assertFalse(e.isIgnore(), e.toString());
		}
		// The default settings again.
		onEdt(() -> {
			settingsButton.doClick();
			settings.houses.get(210).doClick();
			settings.progPlanets.get(1).doClick();
			((JCheckBox) settings.tranPlanets.get(0)).doClick();
			settingsButton.doClick();
		});
	}

	static boolean movingMoon(PlanetDegree pd) {
		return pd.getName() == 1 && (pd.getDynamic() == PlanetDegree.TRANSIT || pd.getDynamic() == PlanetDegree.PROGRESSED
				|| pd.getDynamic() == PlanetDegree.NAVAMSA_PROGRESSED);
	}

	@Test
	@Order(4)
	void loadReadsNotesAndWideSaveKeepsEarlyProgressedMoonOnly() throws Exception {
		// The wide save drops progressed-Moon events from 2.5 years of 365.25 days after birth:
		// 11 Dec 1983 21:35 UT. One minute before and one after, with a Sun event after it.
		long threshold = birth.getTimeInMillis() + Math.round(2.5 * 365.25 * DAY);
		String before = date(threshold - MINUTE), after = date(threshold + MINUTE), later = date(threshold + 30 * DAY);
		try (PrintWriter pw = new PrintWriter(NOTES)) {
			pw.println("101, PMoon(10Ari00), Conj, NSun(20Gem43), " + before + ", " + later + ", 0, , false");
			pw.println("102, PMoon(10Ari01), Conj, NSun(20Gem43), " + after + ", " + later + ", 0, , true, moved house, new job");
			pw.println("103, PSun(21Gem00), Squ1, NJup(0Lib46), " + after + ", " + later + ", 0, , false");
		}
		// Load, choosing the file in its dialog; the second line's notes hold a comma.
		SwingUtilities.invokeLater(() -> load.doClick());
		JFileChooser chooser = null;
		for (int i = 0; i < 200 && chooser == null; i++) {
			Thread.sleep(50);
			chooser = onEdtFind(JFileChooser.class);
		}
		JFileChooser fc = chooser;
		onEdt(() -> {
			fc.setSelectedFile(NOTES.getAbsoluteFile());
			fc.approveSelection();
		});
		for (int i = 0; i < 200 && table().getRowCount() != 3; i++) {
			Thread.sleep(50);
		}
		List<Event> rows = rows();
		assertEquals(3, rows.size());
		Event early = rows.get(0), late = rows.get(1);
		assertEquals(101, early.getId());
		assertEquals(PlanetDegree.PROGRESSED, early.getP1().getDynamic());
		assertEquals(1, early.getP1().getName());
		assertEquals(10.0, early.getP1().getDegree(), 1e-9);
		assertEquals(AspectName.CONJUNCTION, early.getRelation());
		assertEquals(threshold - MINUTE, early.getFrom().getTimeInMillis());
		assertFalse(early.isIgnore());
		assertTrue(late.isIgnore());
		assertEquals("moved house, new job", late.getNotes());
		assertEquals(AspectName.SQUARE1, rows.get(2).getRelation());
		onEdt(() -> {
			wideAsps.doClick();
			save.doClick();
		});
		List<EventInterval> wide = new ArrayList<EventInterval>();
		new ProgressedDataProcessor().readWideAspects(NAME, wide);
		assertEquals(2, wide.size());
		assertEquals("101", wide.get(0).id);
		assertEquals("103", wide.get(1).id);
	}

	static long dayStart(Calendar c) {
		Calendar d = Calendar.getInstance();
		d.setTimeInMillis(c.getTimeInMillis());
		d.set(Calendar.HOUR_OF_DAY, 0);
		d.set(Calendar.MINUTE, 0);
		d.set(Calendar.SECOND, 0);
		d.set(Calendar.MILLISECOND, 0);
		return d.getTimeInMillis();
	}

	static String date(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return DateUtil.toDateString(c);
	}

	static EventsTable table() {
		return Swing.find(panel, EventsTable.class);
	}

	static List<Event> rows() {
		return table().getEvModel().getData();
	}

	/** A button of the panel by its icon file or its text. */
	static AbstractButton button(Container c, String name) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton) {
				AbstractButton b = (AbstractButton) child;
				if (name.equals(b.getText()) || (b.getIcon() instanceof ImageIcon
						&& ((ImageIcon) b.getIcon()).getDescription().endsWith("/" + name))) {
					return b;
				}
			}
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, name);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** A component of that type in any showing window, such as a popup or a dialog. */
	static <T> T find(Class<T> type) {
		for (Window w : Window.getWindows()) {
			T found = w.isShowing() ? Swing.find(w, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static <T> T onEdtFind(Class<T> type) throws Exception {
		return onEdt(() -> find(type));
	}
}
