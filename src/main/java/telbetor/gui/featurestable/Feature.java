/*
 * Holds one timed event between two PlanetDegree parties, with a relation code, its own from–to
 * interval and a link to the event that ends it. toString writes the fields as one comma-separated
 * line, and resolve parses such a line back in the same order. getValuesString renders the same
 * event as an SQL insert for the ASPECTS or WIDE_ASPECTS table. link chains one event to a later
 * one of the same kind, and compareTo sorts events by start time.
 */
package telbetor.gui.featurestable;

import telbetor.AspectName;
import telbetor.DateUtil;
import telbetor.PlanetDegree;
import telbetor.analyse.Util;

import java.util.Calendar;
import java.util.StringTokenizer;

/**
 *  The class holds a comparison between 2 planets or houses
 * 	For planets: relation can be aspect, ingress
 * 			For house indicator: if house is indicator, then relation is occupancy.
 * 
 *
 */
public class Feature implements Comparable {
	
	/**
	 * Start and end of the event's own interval. compareTo reads only from, so from must be
	 * non-null before features are sorted.
	 */
	private Calendar from;
	private Calendar to;
	private Calendar finishDate; //start of the event with which this event's interval ends
	private int nextEventId; //id of the event with which this event's interval ends
	
	private int id;
	private PlanetDegree p1;
	private PlanetDegree p2;
	private int relation; //aspect or ingress type of relation.For house indicator: this is occupancy type of relation.
	private String notes = "";
	private boolean ignore = false; //this event can be ignored
	
	/**
	 * Stored and returned as given; no method of this class reads it.
	 */
	private int joinSign;

	/**
	 * Used by resolve, which fills every field through setters. Until then ignore stays false and
	 * notes stay empty.
	 */
	public Feature(){
		
	}

	public Feature(int id, PlanetDegree p1, PlanetDegree p2, int relation, Calendar start, Calendar finish, 
			String notes, int joinSign){
		this.id = id;
		this.p1 = p1;
		this.p2 = p2;
		this.relation = relation;
		this.notes = notes;
		this.from = start;
		this.to = finish;
		this.joinSign = joinSign;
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
		return joinSign;
	}
	/*
	 * id, p1, relation, p2, from, to, nextEventId, finishDate, ignore, notes
	 * This is the format read back by resolve().
	 */
	public String toString() {
		// The relation is written as its aspect name and the dates through DateUtil, so resolve
		// can map both back. Notes come last because resolve reads them as the rest of the line.
		return id + ", " + p1 + ", " + AspectName.getAspectNameString(relation)+ ", " +
				p2 +", " + DateUtil.toDateString(from) + ", " + DateUtil.toDateString(to) 
				+ ", " + nextEventId + ", " + DateUtil.toDateString(finishDate) + ", " + ignore + ", " + notes;
	}

	/**
	 * Builds a full SQL insert row. Names, dynamics and the aspect name are single-quoted, while
	 * degrees and isHouse flags are written bare. The interval uses from and to, not finishDate.
	 */
	public String getValuesString(boolean wideAspects){
		String tableName = wideAspects ? "WIDE_ASPECTS" : "ASPECTS";
	    String stmtStr = "insert into " + tableName
	    	+ " (P1, P2, P1_DEGREE, P2_DEGREE ,"
	        + " P1_DYNAMIC, P2_DYNAMIC,P1_IS_H,P2_IS_H, "
	        + " ASPECT_NAME, START_TIME, END_TIME) values (";

		StringBuffer sbf = new StringBuffer(stmtStr);
		sbf.append("'").append(PlanetDegree.getPlanetNameString(p1.getName())).append("'").append(",");
		sbf.append("'").append(PlanetDegree.getPlanetNameString(p2.getName())).append("'").append(",");
		sbf.append(p1.getDegree()).append(",");
		sbf.append(p2.getDegree()).append(",");
		sbf.append("'").append(p1.getDynamic()).append("'").append(",");
		sbf.append("'").append(p2.getDynamic()).append("'").append(",");
		sbf.append("").append(p1.isHouse()).append("").append(",");
		sbf.append("").append(p2.isHouse()).append("").append(",");
		sbf.append("'").append(AspectName.getAspectNameString(relation)).append("'").append(",");
		// Util.toDateString may return null; such a date becomes an unquoted SQL null, not the
		// text 'null'.
		String fromStr = Util.toDateString(from);
		String finishStr = Util.toDateString(to);
		if (fromStr != null){
			sbf.append("'").append(fromStr).append("'").append(",");
		}else{
			sbf.append("").append("null").append("").append(",");
		}
		if (finishStr != null){
			sbf.append("'").append(finishStr).append("'").append(")");
		}else{
			sbf.append("").append("null").append("").append(")");
		}		   

		return sbf.toString();
	}
	
	
	
	/**
	 * Splits on commas and reads nine fixed fields in toString's order. An empty string returns a
	 * blank Feature. A line with fewer than nine fields throws NoSuchElementException from
	 * nextToken.
	 */
	public static Feature resolve(String txt){
		Feature evt = new Feature();
		StringTokenizer st = new StringTokenizer(txt, ",");
		if (st.hasMoreTokens()){
			evt.setId(Integer.parseInt(st.nextToken().trim()));
			evt.setP1(PlanetDegree.resolve(st.nextToken().trim()));
			evt.setRelation(AspectName.resolveAspectNameString(st.nextToken().trim()));
			evt.setP2(PlanetDegree.resolve(st.nextToken().trim()));
			evt.setFrom(DateUtil.toDate(st.nextToken().trim()));
			evt.setTo(DateUtil.toDate(st.nextToken().trim()));
			evt.setNextEventId(Integer.parseInt(st.nextToken().trim()));
			evt.setFinishDate(DateUtil.toDate(st.nextToken().trim()));
			evt.setIgnore(Boolean.parseBoolean(st.nextToken().trim()));
			if (st.hasMoreTokens()){
				// nextToken with an empty delimiter set returns the whole rest of the line,
				// starting at the comma after ignore. substring(1) drops that comma, so notes may
				// themselves contain commas.
				String notes = st.nextToken("").substring(1).trim();
				// Blank notes keep the default empty string.
				if (notes.length() > 0){
					evt.setNotes(notes);
				}
			}
		}
		return evt;
	}
	
	public void analyseEvent(){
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
	 * Orders by Calendar time of from only, so two features with equal starts compare as 0
	 * whatever their planets.
	 */
	public int compareTo(Object arg0) {
		return this.from.compareTo(((Feature)arg0).from);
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
	 * Links only when both events have the same first planet and both relations fall in the same
	 * family: aspect, sign ingress, navamsa ingress, or retrograde/direct. p2 is not compared.
	 */
	public boolean link(Feature event){
		if ((event.getP1().getName() == this.p1.getName()) 
			&& (
			(AspectName.isAspect(this.relation) && AspectName.isAspect(event.getRelation())) ||
			(AspectName.isSignIngress(this.relation) && AspectName.isSignIngress(event.getRelation())) ||
			(AspectName.isNavamsaIngress(this.relation) && AspectName.isNavamsaIngress(event.getRelation())) ||
			(AspectName.isRetrogradeOrDirect(this.relation) && AspectName.isRetrogradeOrDirect(event.getRelation()))
			)
		)		
		{
			// This feature's interval now ends where the linked event starts.
			this.nextEventId = event.getId();
			this.finishDate = event.getFrom();
			return true;
		}
		
		return false;
	}
	
	/**
	 * True when either party is the progressed Moon.
	 */
	public boolean isProgressedMoon(){
		if (this.p1.isProgressedMoon() || this.p2.isProgressedMoon()){
			return true;
		}
		return false;
	}

}
