package telbetor.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static telbetor.gui.Swing.all;
import static telbetor.gui.Swing.find;
import static telbetor.gui.Swing.onEdt;

import telbetor.AspectName;
import telbetor.PlanetDegree;
import telbetor.PlanetName;
import telbetor.analyse.EventInterval;
import telbetor.analyse.PDPUtil;
import telbetor.gui.eventstable.Event;
import telbetor.gui.eventstable.EventGenerator;
import telbetor.gui.eventstable.EventUpdateListener;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestInstance.Lifecycle;

/**
 * The panel tests on a saved chart, made and opened the program's way: events of EventGenerator
 * plus a few hand-made progressed events, saved with PDPUtil.addEventsToFileAuto under the test's
 * own chart name before its tests and removed after them; the record is entered in the main
 * window's data entry panel and Set.
 */
@TestInstance(Lifecycle.PER_CLASS)
public abstract class SavedChart {

	/** Record fields after the name, as in resources/databank/horoscopes.txt (test1, test2). */
	static final String[] TEST1 = {"12-06-1981 00:05:00", "78", "27", "17", "21", "GMT+5:30"};
	static final String[] TEST2 = {"18-12-1976 23:45:00", "82", "13", "16", "56", "GMT+5:30"};

	final String chart;
	AnalyserFrame frame;

	SavedChart(String chart) {
		this.chart = chart;
	}

	@BeforeAll
	void saveChart() throws Exception {
		saveFirst(chart);
	}

	@AfterAll
	void removeChart() {
		delete(chart);
	}

	@AfterEach
	void closeFrame() throws Exception {
		if (frame != null) {
			onEdt(() -> frame.dispose());
			frame = null;
		}
	}

	/** Builds and shows the main window, enters test1 under the chart name and gives its panel of the type. */
	<T> T show(Class<T> type) throws Exception {
		frame = onEdt(() -> new AnalyserFrame(false, chart));
		enter(frame, chart, TEST1);
		return panel(type);
	}

	<T> T panel(Class<T> type) throws Exception {
		return onEdt(() -> find(frame.getContentPane(), type));
	}

	/**
	 * test1's chart (Sun 20Gem43, Moon 16Lib25, Mer 5Can00, house VI 11Leo42). Saved: transits of
	 * Sun and Moon over 10 June 2021 0-18h UT (annular eclipse new moon at 19Gem47 at 10:43 UT, so
	 * the Moon passes the natal Sun at 20Gem43 about two hours later) and these made-up
	 * progressions: Sun in Cancer 1.10.1990-1.5.2021 and in its own Leo 1.6.2021-1.10.2051,
	 * Mercury in its own Virgo 1.3.2015-1.1.2040, Sun joined with house VI 1.1.2030-1.1.2055 and
	 * Moon trine Sun 1.3.2021-1.9.2021.
	 */
	static void saveFirst(String name) throws Exception {
		Calendar start = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		start.clear();
		start.set(2021, Calendar.JUNE, 10);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.HOUR_OF_DAY, 18);
		// Transits of Sun and Moon to the natal Sun and Moon, as EventsPanel's Generate runs them.
		List<Event> events = generate(DataEntryPanel.getBirthDate(TEST1[0], TEST1[5]), degrees(TEST1[1], TEST1[2]),
				degrees(TEST1[3], TEST1[4]), start, end, new int[0], DataEntryPanel.SELECTED_HOUSE_SYSTEM, new int[0],
				new int[] {PlanetName.SUN, PlanetName.MOON}, true, false, false);
		events.add(event(101, PlanetName.SUN, 90.0, AspectName.SIGN_INGRESS, PlanetName.SUN, 119.5, day(1990, 10, 1), day(2021, 5, 1), -1));
		events.add(event(102, PlanetName.SUN, 120.0, AspectName.SIGN_INGRESS, PlanetName.SUN, 149.5, day(2021, 6, 1), day(2051, 10, 1), -1));
		events.add(event(103, PlanetName.MERCURY, 150.0, AspectName.SIGN_INGRESS, PlanetName.MERCURY, 179.5, day(2015, 3, 1), day(2040, 1, 1), -1));
		Event join = event(104, PlanetName.SUN, 135.0, AspectName.SIGN_JOIN, PlanetName.VI, 131.7, day(2030, 1, 1), day(2055, 1, 1), 4);
		join.getP2().setDynamic(PlanetDegree.NATAL);
		events.add(join);
		events.add(event(105, PlanetName.MOON, 252.0, AspectName.TRINE, PlanetName.SUN, 132.0, day(2021, 3, 1), day(2021, 9, 1), -1));
		PDPUtil.addEventsToFileAuto(events, name);
	}

	/** test2's chart (Venus 10Aqu48); saved: Venus progressed into its own Taurus 1.5.2026-1.1.2051. */
	static void saveSecond(String name) {
		List<Event> events = new ArrayList<Event>();
		events.add(event(201, PlanetName.VENUS, 30.0, AspectName.SIGN_INGRESS, PlanetName.VENUS, 59.5, day(2026, 5, 1), day(2051, 1, 1), -1));
		PDPUtil.addEventsToFileAuto(events, name);
	}

	public static void delete(String name) {
		File dir = new File("resources/analysis/" + name);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		dir.delete();
	}

	/** Runs EventGenerator.findEvents with these arguments and gives the events it hands on. */
	public static Vector<Event> generate(Calendar birth, double lon, double lat, Calendar start, Calendar end, int[] houses,
			int houseSystem, int[] progPlanets, int[] transitPlanets, boolean transits, boolean progTransits, boolean wide)
			throws Exception {
		Vector<Event> events = new Vector<Event>();
		CountDownLatch done = new CountDownLatch(1);
		new EventGenerator(new EventUpdateListener() {
			public void onStart() {
			}

			public void onEventUpdate(ArrayList<Event> evts, int id) {
				events.addAll(evts);
			}

			public void onFinish() {
				done.countDown();
			}
		}).findEvents(birth, lon, lat, start, end, houses, houseSystem, progPlanets, transitPlanets, transits, progTransits, wide);
		assertTrue(done.await(60, TimeUnit.SECONDS), "generator finished");
		return events;
	}

	private static double degrees(String deg, String min) {
		return Integer.parseInt(deg) + Integer.parseInt(min) / 60.0;
	}

	static Event event(int id, int p1, double deg1, int relation, int p2, double deg2, Calendar from, Calendar to, int joinSign) {
		return new Event(id, new PlanetDegree(p1, deg1, PlanetDegree.PROGRESSED), new PlanetDegree(p2, deg2, PlanetDegree.PROGRESSED),
				relation, from, to, "", joinSign, null);
	}

	/** Midnight in the JVM's zone, the zone the analysis files are written and read in. */
	static Calendar day(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d);
		return c;
	}

	/** Fills the record fields (name, date, longitude, latitude, zone) and presses Set. */
	static void enter(AnalyserFrame frame, String name, String[] record) throws Exception {
		onEdt(() -> {
			DataEntryPanel dep = find(frame.getContentPane(), DataEntryPanel.class);
			List<JTextField> fields = new ArrayList<JTextField>();
			for (JTextField f : all(dep, JTextField.class)) {
				if (SwingUtilities.getAncestorOfClass(JSpinner.class, f) == null) {
					fields.add(f);
				}
			}
			fields.get(0).setText(name);
			for (int i = 0; i < record.length; i++) {
				fields.get(i + 1).setText(record[i]);
			}
			for (JButton b : all(dep, JButton.class)) {
				if ("Set".equals(b.getText())) {
					b.doClick();
				}
			}
		});
	}

	/** Selects a row and clicks it, as the mouse does. */
	static void click(JList<?> list, int index) {
		list.setSelectedIndex(index);
		Rectangle r = list.getCellBounds(index, index);
		list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				r == null ? 1 : r.x + 1, r == null ? 1 : r.y + 1, 1, false));
	}

	/** Clicks a row's first cell, as the mouse does. */
	static void click(JTable table, int row) {
		Rectangle r = table.getCellRect(row, 0, true);
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 1, r.y + 1, 1, false));
	}

	/** Start and end day of each EventInterval in the list, in list order. */
	static List<String> periods(JList<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			out.add(EventInterval.getIntervalStr(((EventInterval) list.getModel().getElementAt(i)).interval));
		}
		return out;
	}

	/** The colour the list draws the row in (red for a truncated interval). */
	static Color colour(JList list, int index) {
		return list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(index), index, false, false)
				.getForeground();
	}

	/** The combo's items as text. */
	static List<String> items(JComboBox<?> combo) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < combo.getItemCount(); i++) {
			out.add(String.valueOf(combo.getItemAt(i)));
		}
		return out;
	}

	/** Waits for work on another thread (the activation panel merges ingresses on its own). */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!onEdt(condition)) {
			assertTrue(System.currentTimeMillis() < end, "condition met in time");
			Thread.sleep(50);
		}
	}
}
