/*
 * Runs a two-year transit search for one fixed birth chart and exports selected results as an
 * iCalendar file. main gives AspectFinder four angles, builds GMT search bounds and the birth
 * Calendar, then passes an EventUpdateListener to EventGenerator.findEvents. The listener's
 * onEventUpdate sorts each reported Event into the seven static lists by substrings of its
 * toString text. onFinish turns every listed event into a VEvent through createEvent and writes
 * the calendar out. The lists are shared between main and the listener and are never cleared, so
 * they keep growing if main runs again in the same JVM.
 */
import telbetor.AspectFinder;
import telbetor.gui.DataEntryPanel;
import telbetor.gui.eventstable.Event;
import telbetor.gui.eventstable.EventGenerator;
import telbetor.gui.eventstable.EventUpdateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Version;
import net.fortuna.ical4j.util.RandomUidGenerator;
import net.fortuna.ical4j.util.UidGenerator;

public class EightSteps {

	/**
	 * Prints the argument count and the first six arguments; with fewer than six it throws
	 * ArrayIndexOutOfBoundsException after printing the ones present.
	 */
	public static void main3(String[] args) {
		System.out.println(args.length);
		System.out.println(args[0]);
		System.out.println(args[1]);
		System.out.println(args[2]);
		System.out.println(args[3]);
		System.out.println(args[4]);
		System.out.println(args[5]);
	}
	/**
	 * Prints whether a sample event line holds both tokens, the same test onEventUpdate uses for
	 * tSunNSun; this sample has no NSun, so it prints false.
	 */
	public static void main2(String [] args) {
		String str = "4, TSun(28Aqu03), Squ1, NMoon(28Sco04), 17-Feb-2020, 17-Feb-2020, 0, , false, ";
		System.out.println((str.contains("TSun") && str.contains("NSun")));
	}

	/**
	 * Buckets filled by onEventUpdate and read by onFinish; they are static so that main and the
	 * anonymous listener share them.
	 */
	static ArrayList<Event> tSunNSun = new ArrayList<Event>();
	static ArrayList<Event> tMoonNSun = new ArrayList<Event>();
	static ArrayList<Event> tSunNMoon = new ArrayList<Event>();
	static ArrayList<Event> tSunNAsc = new ArrayList<Event>();
	static ArrayList<Event> tMoonNAsc = new ArrayList<Event>();
	static ArrayList<Event> tSunPAsc = new ArrayList<Event>();
	static ArrayList<Event> tSunRAsc = new ArrayList<Event>();
	
	public static void main(String[] args) {
	
		
		// The system zone converts event times in createEvent and, through the registry, supplies
		// the VTimeZone whose TZID is stamped on every VEvent.
		String DEFAULT_TIME_ZONE = ZoneId.systemDefault().getId();
		LocalDateTime currentDateTime = LocalDateTime.now();
		LocalDateTime futureDateTime = LocalDateTime.now();
		
		UidGenerator uidGenerator = new RandomUidGenerator();
		String timeZone = DEFAULT_TIME_ZONE;
		TimeZoneRegistry registry = TimeZoneRegistryFactory.getInstance().createRegistry();
		TimeZone timezone = registry.getTimeZone(timeZone);
		VTimeZone tz = timezone.getVTimeZone();
		
		// Written to AspectFinder's static field before findEvents is called; the assignment
		// replaces any table already there for the whole JVM.
		double [] eightSteps = new double[] {0.0, 90.0, 180.0, 270.0};
		
		AspectFinder.aspectDefinitions = eightSteps;
		
		// GMT, since Computations reads a calendar's fields as universal time; in the system's zone
		// every transit would be found off by that zone's offset.
		Calendar startDate = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
		Calendar endDate = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
		
		// set(year, month, day) leaves hour, minute and second as getInstance filled them, so both
		// bounds carry the current GMT time of day rather than midnight.
		startDate.set(2022, Calendar.JANUARY, 1);
		endDate.set(2023, Calendar.DECEMBER, 31);
		
		
		
		
		// DataEntryPanel.getBirthDate parses the birth time string with its offset; the
		// coordinates below go to findEvents together with the result.
		Calendar bdate = DataEntryPanel.getBirthDate("12-06-1981 00:05:00", "GMT+5:30");
		double longitude = 78.46;
		double latitude = 17.35;
		EventGenerator eg = new EventGenerator(
			new EventUpdateListener() {
						
						@Override
						public void onStart() {
					
						}
						
				
						@Override
						public void onEventUpdate(ArrayList<Event> updates, int percentageFinished) {
							// One event can match several tests; text holding TSun, NSun and NMoon
							// lands in both tSunNSun and tSunNMoon, and later yields two VEvents
							// with different UIDs.
							if (updates.size()>0) {
								for (Event obj : updates) {
									String str = obj.toString();
									if (str.contains("TSun") && str.contains("NSun")) {
										tSunNSun.add(obj);
									}
									if (str.contains("TMoon") && str.contains("NSun")) {
										tMoonNSun.add(obj);
									}
									if (str.contains("TSun") && str.contains("NMoon")) {
										tSunNMoon.add(obj);
									}
									if (str.contains("TSun") && str.contains("NAsc")) {
										tSunNAsc.add(obj);
									}
									if (str.contains("TMoon") && str.contains("NAsc")) {
										tMoonNAsc.add(obj);
									}
									if (str.contains("TSun") && str.contains("PAsc")) {
										tSunPAsc.add(obj);
									}
									if (str.contains("TSun") && str.contains("RAsc")) {
										tSunRAsc.add(obj);
									}
								}
							}
						}
						
						@Override
						public void onFinish() {
							// The calendar is built only in onFinish; buckets are added in a fixed
							// order, and each listed event becomes one VEvent and one console
							// line.
							net.fortuna.ical4j.model.Calendar icsCalendar = new net.fortuna.ical4j.model.Calendar();
							icsCalendar.getProperties().add(new ProdId("-//FredBet//iCal4j 1.0//EN"));
							icsCalendar.getProperties().add(CalScale.GREGORIAN);
							icsCalendar.getProperties().add(Version.VERSION_2_0);

							System.out.println("tSunNSun: " + tSunNSun.size());
							for (Event s : tSunNSun) {
								icsCalendar.getComponents().add(createEvent(s.getFrom(), s.getTo(), s.toEventString(),timeZone, tz,  uidGenerator));					
								System.out.println(s);
							}
							System.out.println("------");

							System.out.println("tMoonNSun: " + tMoonNSun.size());
							for (Event s : tMoonNSun) {
								icsCalendar.getComponents().add(createEvent(s.getFrom(), s.getTo(), s.toEventString(),timeZone, tz,  uidGenerator));					
								System.out.println(s);
							}
							System.out.println("------");
							
							System.out.println("tSunNMoon: " + tSunNMoon.size());
							for (Event s : tSunNMoon) {
								icsCalendar.getComponents().add(createEvent(s.getFrom(), s.getTo(), s.toEventString(),timeZone, tz,  uidGenerator));					
								System.out.println(s);
							}
							System.out.println("------");

							System.out.println("tSunNAsc: " + tSunNAsc.size());
							for (Event s : tSunNAsc) {
								icsCalendar.getComponents().add(createEvent(s.getFrom(), s.getTo(), s.toEventString(),timeZone, tz,  uidGenerator));					
								System.out.println(s);
							}
							System.out.println("------");
							
							System.out.println("tMoonNAsc: " + tMoonNAsc.size());
							for (Event s : tMoonNAsc) {
								icsCalendar.getComponents().add(createEvent(s.getFrom(), s.getTo(), s.toEventString(),timeZone, tz,  uidGenerator));					
								System.out.println(s);
							}
							System.out.println("------");

							System.out.println("tSunPAsc: " + tSunPAsc.size());
							for (Event s : tSunPAsc) {
								icsCalendar.getComponents().add(createEvent(s.getFrom(), s.getTo(), s.toEventString(),timeZone, tz,  uidGenerator));					
								System.out.println(s);
							}
							System.out.println("------");
							
							System.out.println("tSunRAsc: " + tSunRAsc.size());
							for (Event s : tSunRAsc) {
								icsCalendar.getComponents().add(createEvent(s.getFrom(), s.getTo(), s.toEventString(),timeZone, tz,  uidGenerator));					
								System.out.println(s);
							}
							
							// try-with-resources closes the stream even when output fails; an
							// IOException is only printed, so onFinish still returns normally.
							try(FileOutputStream out = new FileOutputStream(
									new File("C:/Sample/test.ics"))) {
								CalendarOutputter outputter = new CalendarOutputter();
								outputter.output(icsCalendar, out);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						
						
					});
		
		int [] houses = new int[] {201};
		// The listener's callbacks fill the buckets and write the calendar; main does nothing
		// after this call.
		eg.findEvents(bdate, longitude, latitude, startDate, endDate, houses, 75, new int[] {}, new int[] {0, 1}, true, true, false);
		

	
	}

	/**
	 * Converts each Calendar to wall-clock time in timeZone, and toDate reads that wall-clock
	 * time in the same zone, so the event keeps the calendar's instant.
	 */
	private static VEvent createEvent(Calendar start, Calendar end, String desc, String timeZone, VTimeZone tz, UidGenerator uidGenerator) {
		LocalDateTime ldt1 = LocalDateTime.ofInstant(start.toInstant(), ZoneId.of(timeZone));
		LocalDateTime ldt2 = LocalDateTime.ofInstant(end.toInstant(), ZoneId.of(timeZone));
		 // desc serves as the event's summary here and again as its Description property below.
		 VEvent vEvent = new VEvent(toDate(ldt1, timeZone), toDate(ldt2, timeZone), desc);
		 // Each event gets the system zone's TZID and a fresh random UID, so rerunning produces
		 // different UIDs for the same events.
		 vEvent.getProperties().add(tz.getTimeZoneId());
		 vEvent.getProperties().add(uidGenerator.generateUid());
		 vEvent.getProperties().add(new Description(desc));
		 return vEvent;
	}
	
	private static DateTime toDate(LocalDateTime localDateTime, final String timezone) {
		// Maps a wall-clock time in the given zone back to its instant; for example, 15:30 in
		// Asia/Kolkata becomes 10:00 UTC, which DateTime then wraps.
		final Date utilDate = Date.from(localDateTime.atZone(ZoneId.of(timezone)).toInstant());
		return new DateTime(utilDate);
	  }
}
