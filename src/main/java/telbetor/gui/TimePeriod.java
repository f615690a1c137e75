/*
 * Models a time span between two Calendars, where the permanent flag means the span covers all
 * time. merge widens this period in place to take in an overlapping one. getIntersection returns
 * the overlap of two periods, or of every pair from two lists. mergeList folds later periods from
 * an iterator into earlier ones. Whether an end point counts as inside is decided by
 * Util.isBetween.
 */
package telbetor.gui;

import telbetor.Computations;
import telbetor.analyse.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class TimePeriod {

  public Calendar startTime;
  public Calendar endTime;
  public boolean permanent = false;
  /**
   * Not read by any code in this class.
   */
  public boolean combinable = true;

  public TimePeriod(Calendar startTime, Calendar endTime, boolean permanent) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.permanent = permanent;
  }

  public TimePeriod(Calendar startTime, Calendar endTime) {
    this.startTime = startTime;
    this.endTime = endTime;
  }

  /**
   * A permanent period contains everything; otherwise both ends of t must lie within this period.
   */
  public boolean containsOrEquals(TimePeriod t) {
    if (permanent) return true;
    if (Util.isBetween(startTime, endTime, t.startTime) &&
        Util.isBetween(startTime, endTime, t.endTime)) return true;
    return false;
  }

  /**
   * Changes this period and shares t's Calendar objects instead of copying them. Example: this 1-5
   * and t 3-8 give 1-8 and return true; disjoint periods return false and leave this unchanged.
   */
  public boolean merge(TimePeriod t) {
    if (permanent) return true;
    if (t.permanent) {
      startTime = t.startTime;
      endTime = t.endTime;
      permanent = true;
      return true;
    }

    boolean merged = false;
    if (Util.isBetween(startTime, endTime, t.startTime)) merged = true;
    if (Util.isBetween(t.startTime, t.endTime, startTime)) {
      startTime = t.startTime;
      merged = true;
    }

    if (Util.isBetween(startTime, endTime, t.endTime)) merged = true;

    if (Util.isBetween(t.startTime, t.endTime, endTime)) {
      endTime = t.endTime;
      merged = true;
    }
    return merged;
  }

  public String toString() {
  	return Computations.getCalendarStringShort(startTime) + " - " + Computations.getCalendarStringShort(endTime);
  }

  /**
   * Returns cloned Calendars, or null when neither start lies in the other period. The permanent
   * flag is ignored. Example: 1-5 and 3-8 give 3-5.
   */
  public static TimePeriod getIntersection(TimePeriod t1, TimePeriod t2) {
    Calendar startTime = null;
    Calendar endTime = null;
    if (Util.isBetween(t1.startTime, t1.endTime, t2.startTime)) startTime = (Calendar)t2.startTime.clone();
    else if (Util.isBetween(t2.startTime, t2.endTime, t1.startTime)) startTime = (Calendar)t1.startTime.clone();
    if (startTime == null) return null;
    if (Util.isBetween(t1.startTime, t1.endTime, t2.endTime)) endTime = (Calendar)t2.endTime.clone();
    else if (Util.isBetween(t2.startTime, t2.endTime, t1.endTime)) endTime = (Calendar)t1.endTime.clone();
    if (endTime == null) throw new RuntimeException("Your intersection logic has kicked the bucket");

    return new TimePeriod(startTime, endTime);
  }

  /**
   * Returns null, not an empty list, when either input is null or empty or when no pair overlaps.
   */
  public static List<TimePeriod> getIntersection(List<TimePeriod> one, List<TimePeriod> two) {
  	List<TimePeriod> list = null;
  	if (one == null || two == null || one.isEmpty() || two.isEmpty()) return list;
  	for (TimePeriod t : one)
  		for (TimePeriod tt : two) {
  			TimePeriod intersect = getIntersection(t, tt);
  			if (intersect == null) continue;
  			if (list == null) list = new ArrayList<TimePeriod>();
  			list.add(intersect);
  		}
  	return list;
  }

  /**
   * Elements are changed in place and none are removed. Example: with A, B, C and D all
   * overlapping, A takes in B, then the recursive call starts again from C, which takes in D.
   */
  public static void mergeList(Iterator<TimePeriod> iterator) {
  	if (!iterator.hasNext()) return;
  	TimePeriod t = iterator.next();
  	while (iterator.hasNext()) {
  		TimePeriod t2 = iterator.next();
  		if (!t.merge(t2)) break;
  		mergeList(iterator);
  	}
  }

}
