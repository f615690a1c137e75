package telbetor.analyse;

import telbetor.Computations;
import telbetor.IntervalData;
import telbetor.PlanetDegree;
import telbetor.PlanetName;

import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * One dated relation between two objects: a line of an analysis file ("A - B.txt") or a copy
 * derived from one. The event type is the relation label: ":" join, ">" aspect, "->" navamsa
 * ingress, "-->" sign ingress.
 * <p>
 * Ordering and equality go by start, end and toString, so distinct events never collapse in the
 * TreeSet of an IntervalData. The merged and intervalTruncated flags take no part in either.
 */
public class EventInterval implements Comparable<EventInterval>, Cloneable {

	private static final DateTimeFormatter FILE_DATE = DateTimeFormat.forPattern("dd-MMM-yyyy");
	private static final DateTimeFormatter UI_DATE = DateTimeFormat.forPattern("dd.MM.yyyy");

	public String id;
	public PlanetDegree pd1;
	public PlanetDegree pd2;
	public Interval interval;
	public String eventType;
	/**
	 * The sign of a join; -1 when the event is not joined in a given sign.
	 */
	public int joinSign = -1;
	/**
	 * Bookkeeping of ProgressedDataProcessor.mergeIntervals.
	 */
	public boolean merged = false;
	/**
	 * Set on a copy made by prune when clipping moved its start or end.
	 */
	public boolean intervalTruncated = false;

	public IntervalData<EventInterval> asIntervalData() {
		return new IntervalData<EventInterval>(interval.getStartMillis(), interval.getEndMillis(), this);
	}

	/**
	 * The interval together with the planet, sign and navamsa of pd1.
	 */
	public IngressInterval getIngressInterval() {
		return new IngressInterval(interval, pd1.getIngress(null, null));
	}

	/**
	 * The sign entered: the sign of pd1 for "-->", its navamsa for "->", otherwise -1.
	 */
	public int getIngressSign() {
		if ("-->".equals(eventType)) {
			return Computations.getSign(pd1.getDegree());
		}
		if ("->".equals(eventType)) {
			return Computations.getNavamsa(pd1.getDegree());
		}
		return -1;
	}

	/**
	 * Start and end day, e.g. "05.03.2010 05.03.2020".
	 */
	public static String getIntervalStr(Interval i) {
		return UI_DATE.print(i.getStartMillis()) + " " + UI_DATE.print(i.getEndMillis());
	}

	/**
	 * True for a navamsa ingress of the Moon itself (pd1), not for an ingress into a Moon-ruled
	 * navamsa.
	 */
	public boolean isMoonNavamsa() {
		return "->".equals(eventType) && pd1 != null && pd1.getName() == PlanetName.MOON;
	}

	/**
	 * Returns a copy clipped to w; this event is left unchanged. The copy is flagged truncated
	 * when its start or end moved. When the intervals do not meet, the copy keeps its interval.
	 */
	public EventInterval prune(Interval w) {
		EventInterval copy = clone();
		long start = Math.max(interval.getStartMillis(), w.getStartMillis());
		long end = Math.min(interval.getEndMillis(), w.getEndMillis());
		if (start > end) {
			return copy;
		}
		if (start != interval.getStartMillis() || end != interval.getEndMillis()) {
			copy.interval = new Interval(start, end, interval.getChronology());
			copy.intervalTruncated = true;
		}
		return copy;
	}

	/**
	 * For an ingress, the planet letter, the type and the letters of the rulers of the entered
	 * navamsa ("->") or sign ("-->") in braces, e.g. "E->{FI}". Other types give the two letters
	 * around the type.
	 */
	public String toUIStringNoInterval() {
		int[] rulers;
		if ("->".equals(eventType)) {
			rulers = Computations.getNavamsaRulers(pd1.getDegree());
		} else if ("-->".equals(eventType)) {
			rulers = Computations.getSignRulers(pd1.getDegree());
		} else {
			return Util.getPlanetName(pd1.getName()) + eventType + Util.getPlanetName(pd2.getName());
		}
		StringBuilder sb = new StringBuilder(Util.getPlanetName(pd1.getName())).append(eventType).append("{");
		for (int r : rulers) {
			if (r != -1) {
				sb.append(Util.getPlanetName(r));
			}
		}
		return sb.append("}").toString();
	}

	/**
	 * Shallow: the planets are shared; the Interval is immutable.
	 */
	@Override
	public EventInterval clone() {
		try {
			return (EventInterval) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public int compareTo(EventInterval o) {
		int c = Long.compare(interval.getStartMillis(), o.interval.getStartMillis());
		if (c == 0) {
			c = Long.compare(interval.getEndMillis(), o.interval.getEndMillis());
		}
		if (c == 0) {
			c = toString().compareTo(o.toString());
		}
		return c;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		return o instanceof EventInterval && compareTo((EventInterval) o) == 0;
	}

	/**
	 * From toString, never from PlanetDegree.hashCode, which does not agree with its equals.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * The fields in the order of an analysis file line: id, pd1, type, pd2, start, end, then the
	 * join sign. Null fields print as "null".
	 */
	@Override
	public String toString() {
		String dates = interval == null ? "null, null"
				: FILE_DATE.print(interval.getStartMillis()) + ", " + FILE_DATE.print(interval.getEndMillis());
		return id + ", " + pd1 + ", " + eventType + ", " + pd2 + ", " + dates + ", " + joinSign;
	}
}
