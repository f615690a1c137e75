/*
 * Checks a solar return from generation to calendar export. The default zone is set to
 * Asia/Kolkata and only four aspect angles are allowed. Under these settings, SavedChart.generate
 * must give one transiting-Sun-on-natal-Sun conjunction whose short span is centred on the natal
 * solar longitude. EightSteps' private createEvent must then turn that event into a VEvent with
 * the same instants, the event text as summary and the default zone as TZID.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.util.RandomUidGenerator;
import net.fortuna.ical4j.util.UidGenerator;
import telbetor.AspectFinder;
import telbetor.AspectName;
import telbetor.gui.DataEntryPanel;
import telbetor.gui.SavedChart;
import telbetor.gui.eventstable.Event;

class EightStepsTest {

	/** The Sun's apparent longitude by Meeus' low-precision formula (ch. 25, about 0.01 degree). */
	private static double sun(long millis) {
		// Unix millis become a Julian day number, then Julian centuries of 36525 days from the
		// formula's epoch.
		double t = (millis / 86400000.0 + 2440587.5 - 2451545.0) / 36525;
		double m = Math.toRadians(357.52911 + 35999.05029 * t);
		double c = (1.914602 - 0.004817 * t) * Math.sin(m) + 0.019993 * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
		double omega = Math.toRadians(125.04 - 1934.136 * t);
		// The first terms give the mean longitude, c makes it the true one and the omega terms
		// make it apparent. The result is not reduced to 0..360, so the caller folds differences.
		return 280.46646 + 36000.76983 * t + c - 0.00569 - 0.00478 * Math.sin(omega);
	}

	private static Calendar gmt(int day) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		// clear() drops the current time fields, so the result is midnight GMT on that June 2022
		// day.
		c.clear();
		c.set(2022, Calendar.JUNE, day);
		return c;
	}

	@Test
	void solarReturnEventKeepsItsInstantInTheCalendarExport() throws Exception {
		TimeZone savedZone = TimeZone.getDefault();
		// Both globals are saved so that the finally block can put them back for other tests.
		double[] savedSteps = AspectFinder.aspectDefinitions;
		// ZoneId.systemDefault() below reads this default, so it decides the TZID the export must
		// carry.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			AspectFinder.aspectDefinitions = new double[] { 0.0, 90.0, 180.0, 270.0 };
			// 00:05 at GMT+5:30 on 12 June 1981 is 18:35 GMT on 11 June, so the 10 to 13 June 2022
			// window holds the Sun's return.
			Calendar birth = DataEntryPanel.getBirthDate("12-06-1981 00:05:00", "GMT+5:30");
			List<Event> events = SavedChart.generate(birth, 78.46, 17.35, gmt(10), gmt(13), new int[] { 201 }, 75, new int[] {},
					new int[] { 0, 1 }, true, true, false);

			// The list EightSteps files under tSunNSun: the 2022 solar return, the Sun back on its
			// natal longitude, which the event's span must straddle.
			List<Event> sunOnSun = new ArrayList<>();
			for (Event e : events)
				if (e.toString().contains("TSun") && e.toString().contains("NSun"))
					sunOnSun.add(e);
			assertEquals(1, sunOnSun.size());
			Event e = sunOnSun.get(0);
			assertEquals(AspectName.CONJUNCTION, e.getRelation());
			long from = e.getFrom().getTimeInMillis(), to = e.getTo().getTimeInMillis();
			assertTrue(from < to && to - from < 2 * 3600000L);
			double off = sun((from + to) / 2) - sun(birth.getTimeInMillis());
			// The difference is folded into -180..180 before its size is taken. For example, off =
			// 359.99 gives (359.99 + 540) % 360 - 180 = -0.01, which is within 0.02.
			assertEquals(0, Math.abs((off % 360 + 540) % 360 - 180), 0.02);

			String zone = ZoneId.systemDefault().getId();
			VTimeZone tz = TimeZoneRegistryFactory.getInstance().createRegistry().getTimeZone(zone).getVTimeZone();
			// createEvent is private, so it is reached by reflection and invoked with a null
			// target as a static method.
			Method createEvent = EightSteps.class.getDeclaredMethod("createEvent", Calendar.class, Calendar.class,
					String.class, String.class, VTimeZone.class, UidGenerator.class);
			createEvent.setAccessible(true);
			VEvent v = (VEvent) createEvent.invoke(null, e.getFrom(), e.getTo(), e.toEventString(), zone, tz,
					new RandomUidGenerator());
			// Start and end must keep the event's millisecond instants through the zone
			// conversion.
			assertEquals(from, v.getStartDate().getDate().getTime());
			assertEquals(to, v.getEndDate().getDate().getTime());
			assertEquals("TSun(20Gem42), Conj, NSun(20Gem43)", v.getSummary().getValue());
			assertEquals("Asia/Kolkata", v.<Property>getProperty("TZID").getValue());
		} finally {
			TimeZone.setDefault(savedZone);
			AspectFinder.aspectDefinitions = savedSteps;
		}
	}
}
