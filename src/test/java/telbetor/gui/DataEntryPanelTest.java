/*
 * Drives a DataEntryPanel inside a HoroscopePanel on the Swing event thread and checks what its
 * listener receives: GMT birth instants, natal houses and planets, secondary progressions and the
 * records written back to the file. Each test selects a stored record, moves the date spinner or
 * edits fields and presses Set, then reads the last values that Recorder caught. setUp snapshots
 * horoscopes.txt and tearDown writes it back, so a test that rewrites the file leaves it as it
 * was.
 */
package telbetor.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import telbetor.PlanetDegree;
import telbetor.analyse.ProfileData;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The chart's data entry as AnalyserFrame builds it: a HoroscopePanel with the frame as parent,
 * whose DataEntryPanel tells its listeners. Expected positions come from the Astronomical
 * Almanac's low-precision formulas (Sun to 0.01 degree; Asc and MC from sidereal time and the
 * mean obliquity), not from the Swiss Ephemeris.
 */
public class DataEntryPanelTest {

	/**
	 * Relative path, resolved against the working directory, so the tests expect to run from the
	 * project root.
	 */
	private static final Path DATA = Paths.get("resources/databank/horoscopes.txt");
	/**
	 * Milliseconds per day, used to place the spinner date a whole number of days from the birth.
	 */
	private static final long DAY = 86400000L;

	private byte[] saved;
	private JFrame frame;
	private HoroscopePanel hp;
	/**
	 * JUnit's default per-method lifecycle gives each test a new Recorder, so no values carry over
	 * between tests.
	 */
	private final Recorder rec = new Recorder();

	/**
	 * Keeps only the arguments of the most recent call of each kind, for the assertions that
	 * follow.
	 */
	static class Recorder implements HoroscopeDataChangeListener {
		String name;
		Calendar birth;
		double lng, lat;
		int houseSystem;
		ArrayList<PlanetDegree> houses, planets, progHouses, progPlanets;

		public void onNatalDataChange(String n, Calendar b, double lo, double la, int hs, ProfileData pfd,
				ArrayList<PlanetDegree> h, ArrayList<PlanetDegree> p) {
			name = n; birth = b; lng = lo; lat = la; houseSystem = hs; houses = h; planets = p;
			// A natal change clears the progressed lists, so a non-null value afterwards shows
			// that a progressed call came after it.
			progHouses = null; progPlanets = null;
		}

		public void onProgressedDataChange(ArrayList<PlanetDegree> h, ArrayList<PlanetDegree> p) {
			progHouses = h; progPlanets = p;
		}
	}

	@BeforeEach
	void setUp() throws Exception {
		saved = Files.readAllBytes(DATA);
		// invokeAndWait blocks until the frame is built and the listener is added, so every test
		// starts with both in place.
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			hp = new HoroscopePanel(frame);
			frame.add(hp);
			hp.dep.addHoroscopeDataChangeListener(rec);
		});
	}

	@AfterEach
	void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
		Files.write(DATA, saved);
	}

	/**
	 * Linear search for the first entry with this name code; a missing code fails the test and
	 * names the code.
	 */
	private static double degreeOf(List<PlanetDegree> list, int name) {
		for (PlanetDegree pd : list) {
			if (pd.getName() == name) {
				return pd.getDegree();
			}
		}
		throw new AssertionError("no entry " + name);
	}

	private static void assertDegree(double expected, double actual, double tol) {
		// Angular distance folded into 0..180. For example, actual 359.99 and expected 0.01 give
		// ((359.98 % 360 + 540) % 360) - 180 = -0.02, so the distance is 0.02 and not 359.98.
		double diff = Math.abs(((actual - expected) % 360 + 540) % 360 - 180);
		assertTrue(diff < tol, "expected " + expected + " got " + actual);
	}

	/**
	 * Depth-first, in component order. A matching component is collected and not searched further;
	 * a JFormattedTextField, such as a spinner's editor, is never collected, so text field indices
	 * count only the plain entry fields.
	 */
	private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && !(child instanceof JFormattedTextField)) {
				found.add(type.cast(child));
			} else if (child instanceof Container) {
				find((Container) child, type, found);
			}
		}
		return found;
	}

	/**
	 * m is 1-based. clear() zeroes the seconds and milliseconds so the result can be compared
	 * exactly with a parsed instant.
	 */
	private static long gmt(int y, int m, int d, int h, int min) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.clear();
		c.set(y, m - 1, d, h, min);
		return c.getTimeInMillis();
	}

	@Test
	void getBirthDateGivesTheGmtInstant() {
		// 00:05 at GMT+5:30 is 18:35 GMT the day before; 14:30 at GMT-4 is 18:30 GMT.
		Calendar c = DataEntryPanel.getBirthDate("12-06-1981 00:05:00", "GMT+5:30");
		assertEquals(gmt(1981, 6, 11, 18, 35), c.getTimeInMillis());
		assertEquals(0, c.getTimeZone().getRawOffset());
		assertEquals(11, c.get(Calendar.DATE));
		assertEquals(18, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(gmt(1950, 7, 4, 18, 30), DataEntryPanel.getBirthDate("04-07-1950 14:30:00", "GMT-4:00").getTimeInMillis());
		assertThrows(IllegalArgumentException.class, () -> DataEntryPanel.getBirthDate("31-02-1981 10:00:00", "GMT+0:00"));
		// A mistyped zone is refused rather than read as GMT.
		assertThrows(IllegalArgumentException.class, () -> DataEntryPanel.getBirthDate("12-06-1981 00:05:00", "GMT+5:3O"));
	}

	@Test
	void loadingARecordTellsTheNatalChart() throws Exception {
		// test1: 12-06-1981 00:05 GMT+5:30, 78e27 17n21 (JD 2444767.2743).
		SwingUtilities.invokeAndWait(() -> hp.selectItem("test1"));
		assertEquals("test1", rec.name);
		assertEquals(gmt(1981, 6, 11, 18, 35), rec.birth.getTimeInMillis());
		// 78°27' gives 78 + 27/60 = 78.45, and 17°21' gives 17.35.
		assertEquals(78.45, rec.lng, 1e-9);
		assertEquals(17.35, rec.lat, 1e-9);
		assertEquals(75, rec.houseSystem);
		assertEquals(12, rec.houses.size());
		for (int i = 0; i < 12; i++) {
			// The twelve house cusps come in order with name codes 201 to 212.
			assertEquals(201 + i, rec.houses.get(i).getName());
		}
		assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 11, 12), rec.planets.stream().map(PlanetDegree::getName).toList());
		assertDegree(80.734, degreeOf(rec.planets, 0), 0.02);
		// 201 and 210 are the first and tenth cusps.
		assertDegree(343.972, degreeOf(rec.houses, 201), 0.02);
		assertDegree(258.238, degreeOf(rec.houses, 210), 0.02);
		// Body 12 lies exactly opposite body 11.
		assertDegree(degreeOf(rec.planets, 11) + 180, degreeOf(rec.planets, 12), 1e-9);
		assertTrue(rec.progPlanets != null, "a natal change is followed by a progressed one");

		// test4 lies west: 04-07-1950 14:30 GMT-4, 73w59 40n43.
		SwingUtilities.invokeAndWait(() -> hp.selectItem("test4"));
		assertEquals("test4", rec.name);
		// A west longitude is negative: -(73 + 59/60) = -73.9833.
		assertEquals(-(73 + 59 / 60.0), rec.lng, 1e-9);
		assertDegree(102.190, degreeOf(rec.planets, 0), 0.02);
		assertDegree(208.227, degreeOf(rec.houses, 201), 0.02);
	}

	@Test
	void dateChangeGivesSecondaryProgressions() throws Exception {
		SwingUtilities.invokeAndWait(() -> hp.selectItem("test1"));
		// The first spinner in the panel holds the progression date.
		JSpinner spinner = find(hp.dep, JSpinner.class, new ArrayList<>()).get(0);
		long birth = gmt(1981, 6, 11, 18, 35);

		// 30 years of 365.25 days after birth stand for 30 days after birth: Sun and Asc of JD + 30.
		SwingUtilities.invokeAndWait(() -> spinner.setValue(new Date(birth + (long) (30 * 365.25 * DAY))));
		assertEquals(12, rec.progHouses.size());
		assertEquals(11, rec.progPlanets.size());
		assertEquals(PlanetDegree.PROGRESSED, rec.progPlanets.get(0).getDynamic());
		assertDegree(109.354, degreeOf(rec.progPlanets, 0), 0.02);
		assertDegree(20.952, degreeOf(rec.progHouses, 201), 0.02);

		// A date before the birth has no progressions.
		SwingUtilities.invokeAndWait(() -> spinner.setValue(new Date(birth - DAY)));
		assertTrue(rec.progHouses.isEmpty());
		assertTrue(rec.progPlanets.isEmpty());
	}

	@Test
	void writeDataKeepsEditedAndAddedRecords() throws Exception {
		List<String> before = Files.readAllLines(DATA);
		SwingUtilities.invokeAndWait(() -> {
			hp.selectItem("test2");
			List<JTextField> fields = find(hp.dep, JTextField.class, new ArrayList<>());
			JButton set = find(hp.dep, JButton.class, new ArrayList<>()).stream()
					.filter(b -> "Set".equals(b.getText())).findFirst().get();
			// Fields in order: name, born, lng deg, lng min, lat deg, lat min, zone.
			fields.get(1).setText("18-12-1976 23:50:00");
			set.doClick();
			fields.get(0).setText("junit-dep");
			fields.get(4).setText("33");
			set.doClick();
			hp.close();
		});
		// The file is compared only after hp.close(), so both writes must have reached disk by
		// then.
		assertEquals("junit-dep", rec.name);
		List<String> expected = new ArrayList<>(before);
		expected.set(1, "test2,18-12-1976 23:50:00,82,13,E,16,56,N,GMT+5:30");
		expected.add("junit-dep,18-12-1976 23:50:00,82,13,E,33,56,N,GMT+5:30");
		assertEquals(expected, Files.readAllLines(DATA));
	}
}
