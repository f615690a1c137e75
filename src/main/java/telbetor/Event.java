/*
 * Holds a timed relation between two PlanetDegree values, with notes and an ignore flag, and
 * converts it to and from one comma-separated line. toString writes id, first point, aspect name,
 * second point, start, end, ignore flag and notes in that order, and resolve reads them back in
 * the same order. AspectName and DateUtil turn the names and dates back into codes and Calendars.
 */
package telbetor;

import java.util.Calendar;
import java.util.StringTokenizer;

public class Event {
	private PlanetDegree p1;
	private PlanetDegree p2;
	private int relation;
	private String notes = "";
	private int id;
	private boolean ignore = false;
	private Calendar from;
	private Calendar to;

	public Event() {
		super();
	}

	public Event(int id, PlanetDegree p1, PlanetDegree p2, int relation, Calendar from, Calendar to, String notes) {
		super();
		this.id = id;
		this.p1 = p1;
		this.p2 = p2;
		this.relation = relation;
		this.notes = notes;
		this.from = from;
		this.to = to;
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

	@Override
	public String toString() {
		return id + ", " + p1 + ", " + AspectName.getAspectNameString(relation) + ", " + p2 + ", "+ DateUtil.toDateString(from) + ", " + DateUtil.toDateString(to) + ", " + ignore + ", " + notes;
	}

	public static Event resolve(String txt) {
		Event evt = new Event();
		StringTokenizer st = new StringTokenizer(txt, ",");
		while (st.hasMoreTokens()) {
			// Each nextToken call needs a field, so a line with fewer than seven fields throws
			// NoSuchElementException; the loop normally runs once, because the notes step consumes
			// the rest of the line.
			evt.setId(Integer.parseInt(st.nextToken().trim()));
			evt.setP1(PlanetDegree.resolve(st.nextToken().trim()));
			evt.setRelation(AspectName.resolveAspectNameString(st.nextToken().trim()));
			evt.setP2(PlanetDegree.resolve(st.nextToken().trim()));
			evt.setFrom(DateUtil.toDate(st.nextToken().trim()));
			evt.setTo(DateUtil.toDate(st.nextToken().trim()));
			evt.setIgnore(Boolean.parseBoolean(st.nextToken().trim()));
			if (st.hasMoreTokens()) {
				// Notes may contain commas, so the rest of the line after the ignore field is taken
				// as the notes.
				String notes = st.nextToken("").substring(1).trim();
				if (notes.length() > 0)
					evt.setNotes(notes);
			}
		}
		return evt;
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
}
