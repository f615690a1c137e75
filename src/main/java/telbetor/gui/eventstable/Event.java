/*
 * Holds one timed relation between two PlanetDegree values, such as an aspect or an ingress, over
 * a from/to window. resolve rebuilds an Event from a comma-separated line, and getValuesString
 * renders it as an SQL insert statement. link chains an event to a later one of the same kind by
 * filling nextEventId and finishDate. compareTo orders events by start time only.
 */
package telbetor.gui.eventstable;

import telbetor.AspectName;
import telbetor.DateUtil;
import telbetor.PlanetDegree;
import telbetor.analyse.Util;

import java.util.Calendar;
import java.util.StringTokenizer;

public class Event implements Comparable {
	private int id;
	/**
	 * finishDate and nextEventId are not set by the full constructor; only link, resolve or their
	 * setters fill them.
	 */
	private Calendar from, to, finishDate;
	private int nextEventId;

	private PlanetDegree p1, p2;
	// one of possible the Aspect, Planet direction, house ingress, retrograde
	// , etc
	private int relation;
	/**
	 * Empty only for the no-arg constructor; the full constructor stores whatever notes it is
	 * given, null included.
	 */
	private String notes = "";
	private boolean ignore = false;
	private EventData eventData;
	private int joinSign;

	public Event() {
	}

	public Event(int id, PlanetDegree p1, PlanetDegree p2, int relation, Calendar from, Calendar to, String notes,
			int joinSign, EventData evtData) {
		super();
		this.id = id;
		this.p1 = p1;
		this.p2 = p2;
		this.relation = relation;
		this.notes = notes;
		this.from = from;
		this.to = to;
		this.joinSign = joinSign;
		this.eventData = evtData;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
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

	public boolean isIgnore() {
		return ignore;
	}

	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	public void setJoinSign(int joinSign) {
		this.joinSign = joinSign;
	}

	public int getJoinSign() {
		return this.joinSign;
	}

	public String toEventString() {
		return p1 + ", " + AspectName.getAspectNameString(relation) + ", " + p2;
	}

	@Override
	public String toString() {
		return p1 + ", " + AspectName.getAspectNameString(relation) + ", " + p2 + ", " + DateUtil.toDateString(from);
	}

	/**
	 * Builds one insert statement for either table; planet names, dynamics, aspect name and dates
	 * are single-quoted, while degrees and the house flags go in bare.
	 */
	public String getValuesString(boolean wideAspects) {
		String tableName = wideAspects ? "WIDE_ASPECTS" : "ASPECTS";

		String stmtStr = "insert into " + tableName + " (" + "P1, P2, P1_DEGREE, P2_DEGREE ,"
				+ " P1_DYNAMIC, P2_DYNAMIC,P1_IS_H,P2_IS_H, "
				+ " ASPECT_NAME, START_TIME, END_TIME) values (";
		StringBuffer sbf = new StringBuffer(stmtStr);

		sbf.append("\'").append(PlanetDegree.getPlanetNameString(p1.getName())).append("\'").append(",");
		sbf.append("\'").append(PlanetDegree.getPlanetNameString(p2.getName())).append("\'").append(",");

		sbf.append(p1.getDegree()).append(",");
		sbf.append(p2.getDegree()).append(",");
		sbf.append("\'").append(p1.getDynamic()).append("\'").append(",");
		sbf.append("\'").append(p2.getDynamic()).append("\'").append(",");
		sbf.append("").append(p1.isHouse()).append("").append(",");
		sbf.append("").append(p2.isHouse()).append("").append(",");
		sbf.append("\'").append(AspectName.getAspectNameString(relation)).append("\'").append(",");

		// A date that Util.toDateString turns into null is written as an unquoted SQL null, so
		// that column stays empty rather than holding the text 'null'.
		String fromStr = Util.toDateString(from);
		String finishStr = Util.toDateString(this.to);
		if (fromStr != null) {
			sbf.append("\'").append(fromStr).append("\'").append(",");
		} else {
			sbf.append("").append("null").append("").append(",");
		}
		if (finishStr != null) {
			sbf.append("\'").append(finishStr).append("\'").append(")");
		} else {
			sbf.append("").append("null").append("").append(")");
		}
		return sbf.toString();
	}

	/**
	 * Expects at least nine comma-separated fields in this order: id, p1, relation, p2, from, to,
	 * nextEventId, finishDate, ignore, then optional notes. Fewer fields make nextToken throw
	 * NoSuchElementException, and empty text returns a blank Event.
	 */
	public static Event resolve(String txt) {
		Event evt = new Event();
		StringTokenizer st = new StringTokenizer(txt, ",");

		if (st.hasMoreTokens()) {
			evt.setId(Integer.parseInt(st.nextToken().trim()));
			evt.setP1(PlanetDegree.resolve(st.nextToken().trim()));
			evt.setRelation(AspectName.resolveAspectNameString(st.nextToken().trim()));
			evt.setP2(PlanetDegree.resolve(st.nextToken().trim()));
			evt.setFrom(DateUtil.toDate(st.nextToken().trim()));
			evt.setTo(DateUtil.toDate(st.nextToken().trim()));
			evt.setNextEventId(Integer.parseInt(st.nextToken().trim()));
			evt.setFinishDate(DateUtil.toDate(st.nextToken().trim()));

			evt.setIgnore(Boolean.parseBoolean(st.nextToken().trim()));

			if (st.hasMoreTokens()) {
				// Switching the delimiter to an empty string returns the rest of the line unsplit,
				// starting at the comma that ended the ignore field.
				String rest = st.nextToken("");
				// The rest is split again on commas only to find where the first non-blank notes
				// text begins; a rest of only spaces leaves notes unchanged.
				String notes = new StringTokenizer(rest, ",").nextToken().trim();
				if (notes.length() > 0) {
					// Takes the text from the notes token to the end of
					// the line, so notes that contain commas stay whole. For example, "..., true,
					// buy, hold" gives the notes "buy, hold".
					evt.setNotes(rest.substring(rest.indexOf(notes)));
				}
			}
		}
		return evt;
	}

	/**
	 * Only prints a message; no state is read or changed.
	 */
	public void analyseEvent() {
		System.out.println("Analysing event...");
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

	/**
	 * A null from or a non-Event argument makes this throw.
	 */
	@Override
	public int compareTo(Object arg0) {
		return from.compareTo(((Event) arg0).from);
	}

	public Calendar getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(Calendar finishDate) {
		this.finishDate = finishDate;
	}

	public int getNextEventId() {
		return nextEventId;
	}

	public void setNextEventId(int nextEventId) {
		this.nextEventId = nextEventId;
	}

	/**
	 * Returns false and changes nothing unless both events share the p1 name and both relations
	 * fall in the same category.
	 */
	public boolean link(Event event) {
		if (event.getP1().getName() != this.p1.getName()) {
			return false;
		}

		// There are four categories: aspect, sign ingress, navamsa ingress, and retrograde/direct.
		// Mixing categories, such as an aspect with a sign ingress, never links.
		if (((AspectName.isAspect(this.relation) && AspectName.isAspect(event.getRelation()))
				|| (AspectName.isSignIngress(this.relation) && AspectName.isSignIngress(event.getRelation()))
				|| (AspectName.isNavamsaIngress(this.relation) && AspectName.isNavamsaIngress(event.getRelation()))
				|| (AspectName.isRetrogradeOrDirect(this.relation)
						&& AspectName.isRetrogradeOrDirect(event.getRelation())))) {
			// This event's finish becomes the start of the linked event, so a chain of same-kind
			// events forms a run of back-to-back periods.
			this.nextEventId = event.getId();
			this.finishDate = event.getFrom();

			return true;
		}
		return false;
	}

	/**
	 * True when either planet is the progressed Moon.
	 */
	public boolean isProgressedMoon() {
		if (!p1.isProgressedMoon() && !p2.isProgressedMoon()) {
			return false;
		} else {
			return true;
		}
	}
}
