/*
 * Works as a copy of an event that adds an event-type string, sign and navamsa numbers for both
 * planets, a cached joda Interval and a cached duration in years. It can be built from an Event,
 * which marks it exact, or copied from another Event2. Copies clone the from/to Calendars but
 * share the PlanetDegree objects. computeSigns reads originalP1/originalP2, so those must be set
 * first, and it consults the static birthDate for moving planets. equals and hashCode use id
 * alone, while compareTo orders by start time.
 */
package telbetor.gui.eventstable;

import telbetor.AspectName;
import telbetor.Computations;
import telbetor.DateUtil;
import telbetor.PlanetDegree;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.Interval;

public class Event2 implements Comparable {
	private int id;
	private Calendar from, to;

	private PlanetDegree p1, p2;
	public int joinSign = -1;
	private PlanetDegree originalP1, originalP2;
	// one of possible the Aspect, Planet direction, house ingress, retrograde
	// , etc
	private int relation;
	public static String EVT_TYPE_NATAL = "N";
	public static String EVT_TYPE_EXACT = "E";
	public static String EVT_TYPE_WIDE = "W";

	/**
	 * Made of the type letters joined by addEventType; validateDegree also checks it for a ":".
	 */
	private String evtType;// for example exact and wide ...
	/**
	 * -1 means not yet computed; getTimePeriod fills and then keeps it.
	 */
	private double timePeriod = -1;
	public int planet1Sign = -1;
	public int planet1Nvmsa = -1;
	public int planet2Sign = -1;
	public int planet2Nvmsa = -1;
	/**
	 * Built from from/to on first use and not rebuilt when setFrom or setTo change them later.
	 */
	Interval interval = null;
	/**
	 * The ROOT locale gives a '.' decimal separator, so Double.valueOf can parse the one-decimal
	 * text that this format produces.
	 */
	private static DecimalFormat doubleFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT));

	/**
	 * Shared by all instances; while it is null, validateDegree skips recomputing positions and
	 * uses the stored degree.
	 */
	public static Calendar birthDate = null;

	public Event2() {
	}

	public Event2(int id, PlanetDegree p1, PlanetDegree p2, int relation, Calendar from, Calendar to, String evtType) {
		super();
		this.id = id;
		this.p1 = p1;
		this.p2 = p2;
		this.relation = relation;
		this.from = from;
		this.to = to;
		this.evtType = evtType;
	}

	/**
	 * The original planets stay null here and must be set before computeSigns.
	 */
	public Event2(Event evt) {
		this.id = evt.getId();
		this.p1 = evt.getP1();
		this.p2 = evt.getP2();

		this.relation = evt.getRelation();
		this.from = (Calendar) evt.getFrom().clone();
		this.to = (Calendar) evt.getTo().clone();
		this.evtType = Event2.EVT_TYPE_EXACT;
		this.joinSign = evt.getJoinSign();
	}

	public Event2(Event2 evt) {
		this.id = evt.getId();
		this.p1 = evt.getP1();
		this.p2 = evt.getP2();

		this.relation = evt.getRelation();
		this.from = (Calendar) evt.getFrom().clone();
		this.to = (Calendar) evt.getTo().clone();
		this.evtType = evt.getEvtType();
		this.joinSign = evt.getJoinSign();
		this.originalP1 = evt.getOriginalP1();
		this.originalP2 = evt.getOriginalP2();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * A null or unparsable string leaves the current id unchanged.
	 */
	public void setId(String id) {
		if (id != null) {
			try {
				this.id = Integer.parseInt(id);
			} catch (Exception e) {
			}
		}
	}

	public PlanetDegree getP1() {
		return p1;
	}

	public void setP1(PlanetDegree p1) {
		this.p1 = p1;
	}

	public PlanetDegree getP2() {
		return p2;
	}

	public void setP2(PlanetDegree p2) {
		this.p2 = p2;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public PlanetDegree getOriginalP1() {
		return this.originalP1;
	}

	public void setOriginalP1(PlanetDegree p1) {
		this.originalP1 = p1;
	}

	public PlanetDegree getOriginalP2() {
		return this.originalP2;
	}

	public void setOriginalP2(PlanetDegree p2) {
		this.originalP2 = p2;
	}

	public String getEvtType() {
		return evtType;
	}

	public void setEvtType(String evtType) {
		this.evtType = evtType;
	}

	public void setJoinSign(int joinSign) {
		this.joinSign = joinSign;
	}

	public int getJoinSign() {
		return this.joinSign;
	}

	/**
	 * 
	 * @param other
	 * @return - true if two periods of time overlaps
	 */
	public boolean periodMatch(Interval other) {
		if (interval == null)
			interval = new Interval(from.getTimeInMillis(), to.getTimeInMillis());

		return interval.overlaps(other);
	}

	public Interval getInterval() {
		if (interval == null)
			interval = new Interval(from.getTimeInMillis(), to.getTimeInMillis());
		return interval;
	}

	/**
	 * Gates the position check in validateDegree.
	 */
	boolean warning = true;

	public void computeSigns() {
		double degree1 = validateDegree(this.originalP1);
		double degree2 = validateDegree(this.originalP2);
		this.planet1Sign = Computations.getSign(degree1);
		this.planet1Nvmsa = Computations.getNavamsa(degree1);

		this.planet2Sign = Computations.getSign(degree2);
		this.planet2Nvmsa = Computations.getNavamsa(degree2);
	}

	// for moving planets, recomputes the position at the start of the time window
	// and warns when start and end positions disagree
	private double validateDegree(PlanetDegree p) {
		// The check runs only when birthDate is set, the type contains ":", and the planet has a
		// non-zero dynamic.
		if (warning && birthDate != null && this.evtType.contains(":") && p.getDynamic() != 0) {
			// Clones keep the event's own window untouched by the trimming.
			Calendar f = (Calendar) this.from.clone();
			Calendar t = (Calendar) this.to.clone();
			// trim two days off each end of the time window
			f.add(Calendar.DATE, 2);
			// For example, a window from the 1st to the 10th is checked from the 3rd to the 8th. A
			// window of four days or less only warns and still proceeds.
			t.add(Calendar.DATE, -2);
			if (!f.before(t)) {
				System.err.println("Warning. Timewindow too short to validate. " + this);
			}
			double degreeFrom = Computations.computePlanet(p.getName(),
					Computations.reverseProgressedDate(birthDate, f));
			double degreeTo = Computations.computePlanet(p.getName(), Computations.reverseProgressedDate(birthDate, t));
			int signFrom = Computations.getSign(degreeFrom);
			int nvmsaFrom = Computations.getNavamsa(degreeFrom);

			int signTo = Computations.getSign(degreeTo);
			int nvmsaTo = Computations.getNavamsa(degreeTo);

			// Warns only when both sign and navamsa differ between the trimmed start and end.
			if (signFrom != signTo && nvmsaFrom != nvmsaTo) {
				System.err.println("Warning. Planet " + p + " does not seem to bear consistent start("
						+ Computations.getDegreeAndMinute(degreeFrom) + ") and end("
						+ Computations.getDegreeAndMinute(degreeTo) + ") positions in event " + this);
			}
			// Uses the position at the trimmed start, not the stored degree.
			return degreeFrom;
		}
		return p.getDegree();
	}

	public Calendar getFrom() {
		return from;
	}

	public void setFrom(Calendar from) {
		this.from = from;
	}

	public Calendar getTo() {
		return to;
	}

	public void setTo(Calendar to) {
		this.to = to;
	}

	@Override
	public int compareTo(Object arg0) {
		return from.compareTo(((Event2) arg0).from);
	}

	/**
	 * For example, 730.5 days is 63115200000 ms, which divided by 3.15576E10 gives 2.0 years. A
	 * missing date gives 100.0. The value is rounded to one decimal and cached.
	 */
	public Double getTimePeriod() {
		if (timePeriod < 0.0) {
			if (from != null && to != null) {
				//assuming from is less than to
				long t = to.getTimeInMillis() - from.getTimeInMillis();
				timePeriod = (double) t / 3.15576E10;//in years of 365.25 days
			} else {
				timePeriod = 100.0;
			}
			timePeriod = Double.valueOf(doubleFormat.format(timePeriod));
		}
		return timePeriod;
	}

	@Override
	public boolean equals(Object other) {
		// Two events with the same id are equal even if their planets or dates differ.
		if (other instanceof Event2 && this.id == ((Event2) other).id) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		// Prints the timePeriod field directly, so it shows -1.0 until getTimePeriod has run.
		return "" + this.id + ", " +
				(this.originalP1 == null ? this.p1 : this.originalP1) + ", " +
				AspectName.getAspectNameString(this.relation) + ", " +
				(this.originalP2 == null ? this.p2 : this.originalP2) + ", " +
				DateUtil.toDateString(this.from) + ", " +
				DateUtil.toDateString(this.to) + ", " +
				this.timePeriod + ", " +
				this.joinSign;
	}

	/**
	 * Appends the letters only if they are not already in the type; for example, "E" plus "W"
	 * gives "EW", and adding "E" again changes nothing.
	 */
	public void addEventType(String evtType2) {
		if (!this.evtType.contains(evtType2)) {
			this.evtType = this.evtType + evtType2;
		}
	}
}
