/*
 * Loads dated planetary event intervals from comma-separated text files under
 * resources/analysis/<name>/ and sorts them into occupancy (":"), aspect (">") and ingress ("->")
 * groups. The public readers find the pair file under either planet order, then the private
 * readEvents turns each line into an EventInterval and drops ignored, filtered or
 * navamsa-eliminated lines. It sorts the three working lists, optionally collapses overlapping
 * aspects or joins, and gathers everything into newIntervals, which the public methods split by
 * event type. All working lists are instance fields that are cleared and refilled on each read, so
 * each call overwrites the previous results. readWideAspects separately appends aspect intervals
 * to a list the caller supplies.
 */
package telbetor.analyse;

import telbetor.NavamsaSettings;
import telbetor.PlanetDegree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class ProgressedDataProcessor {

    /**
     * Parses the start and end dates in fields 4 and 5: two-digit day, abbreviated month name,
     * four-digit year. Month names are read in the JVM's default locale because no locale is
     * given.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(
	    "dd-MMM-yyyy");
    /**
     * Working buffers filled by readEvents(File, ...). Each holds one category of a single file
     * and is cleared at the start of every read.
     */
    private List<EventInterval> aspList = new ArrayList<EventInterval>();
    private List<EventInterval> joinList = new ArrayList<EventInterval>();
    private List<EventInterval> ingressList = new ArrayList<EventInterval>();
    /**
     * Base directory prefix, resolved against the working directory; a person or horoscope folder
     * name and a file name are appended to it.
     */
    public static final String fileName = "resources/analysis/";
    /**
     * Consulted by navamsaFilter through isSignOccupied when the navamsa occupancy setting is on,
     * so it must be assigned before such a read.
     */
    public ProfileData pfd;

    /**
     * Original intervals that the most recent computeMerge replaced. mergeIntervals removes them
     * from newIntervals; 1 collects first-argument originals and 2 collects second-argument ones.
     */
    private List<EventInterval> mergedIntervals1 = new ArrayList<EventInterval>();
    private List<EventInterval> mergedIntervals2 = new ArrayList<EventInterval>();
    private List<EventInterval> newIntervals = new ArrayList<EventInterval>();
    private IntervalStartComparator comprtor = new IntervalStartComparator();
    /**
     * Default switches: no splitting of overlapping aspects and occupancies, and progressed-moon
     * events are kept.
     */
    private boolean mergeAspectsAndOccupancies = false;
    private boolean ignoreProgressedMoon = false;

    /**
     * By default, overlapping aspect intervals are collapsed by optimizeIntervals but join
     * intervals are not.
     */
    private boolean optimizeJoins = false;
    private boolean optimizeAsps = true;

    /**
     * Only constructs an instance; no file is read.
     */
    public static void main(String[] args) {
	new ProgressedDataProcessor();
    }

    /**
     * Returns three lists in fixed order: index 0 holds occupancies, 1 holds aspects and 2 holds
     * ingresses. If neither pair file exists, newIntervals stays empty and all three lists are
     * empty.
     */
    public List<List<EventInterval>> readEvents(String personName,
	    String plntName1, String plntName2) throws Exception {

	mergedIntervals1.clear();
	mergedIntervals2.clear();
	newIntervals.clear();
	// The pair file may be stored under either planet order, e.g. "A - B.txt" or "B - A.txt". The
	// first order is tried first, and only one file is read.
	String fileName1 = ProgressedDataProcessor.fileName + personName + "/"
		+ plntName1 + " - " + plntName2 + ".txt";
	String fileName2 = ProgressedDataProcessor.fileName + personName + "/"
		+ plntName2 + " - " + plntName1 + ".txt";
	File f1 = new File(fileName1);
	File f2 = new File(fileName2);
	if (f1.exists()) {
	    readEvents(f1, null, null);
	} else if (f2.exists()) {
	    readEvents(f2, null, null);
	}
	List<List<EventInterval>> intervalsList = new ArrayList<List<EventInterval>>();
	List<EventInterval> occupantIntervals = new ArrayList<EventInterval>();
	List<EventInterval> aspectIntervals = new ArrayList<EventInterval>();
	List<EventInterval> ingressIntervals = new ArrayList<EventInterval>();
	// Classification is by exact token: ":" and ">" must match the whole event type, while any
	// type containing "->" counts as an ingress.
	for (EventInterval ei : newIntervals) {
	    if (ei.eventType.equalsIgnoreCase(":")) {
		occupantIntervals.add(ei);
	    } else if (ei.eventType.equalsIgnoreCase(">")) {
		aspectIntervals.add(ei);
	    } else if (ei.eventType.contains("->")) {
		ingressIntervals.add(ei);
	    }
	}
	intervalsList.add(occupantIntervals);
	intervalsList.add(aspectIntervals);
	intervalsList.add(ingressIntervals);
	return intervalsList;
    }

    /**
     * Same result shape as readEvents(String, String, String), but occupancy lines are kept only
     * if they mention one of the requested dynamic-prefixed names for each planet. A null dynamic
     * disables the filter for that side.
     */
    public List<List<EventInterval>> readEventsFilteredByDynamic(
	    String personName, String plntName1, String plntName2,
	    String planet1Dynamic, String planet2Dynamic) throws Exception {

	mergedIntervals1.clear();
	mergedIntervals2.clear();
	newIntervals.clear();
	String fileName1 = ProgressedDataProcessor.fileName + personName + "/"
		+ plntName1 + " - " + plntName2 + ".txt";
	String fileName2 = ProgressedDataProcessor.fileName + personName + "/"
		+ plntName2 + " - " + plntName1 + ".txt";
	File f1 = new File(fileName1);
	File f2 = new File(fileName2);
	// For example, dynamic "n|p" with planet name "Mars" yields the filter strings "nMars" and
	// "pMars".
	List<String> plntNms1 = planet1Dynamic == null ? null
		: getPlntNmsWithDynamic(plntName1, planet1Dynamic);
	List<String> plntNms2 = planet2Dynamic == null ? null
		: getPlntNmsWithDynamic(plntName2, planet2Dynamic);

	if (f1.exists()) {
	    readEvents(f1, plntNms1, plntNms2);
	} else if (f2.exists()) {
	    readEvents(f2, plntNms1, plntNms2);
	}
	List<List<EventInterval>> intervalsList = new ArrayList<List<EventInterval>>();
	List<EventInterval> occupantIntervals = new ArrayList<EventInterval>();
	List<EventInterval> aspectIntervals = new ArrayList<EventInterval>();
	List<EventInterval> ingressIntervals = new ArrayList<EventInterval>();
	for (EventInterval ei : newIntervals) {
	    if (ei.eventType.equalsIgnoreCase(":")) {
		occupantIntervals.add(ei);
	    } else if (ei.eventType.equalsIgnoreCase(">")) {
		aspectIntervals.add(ei);
	    } else if (ei.eventType.contains("->")) {
		ingressIntervals.add(ei);
	    }
	}
	intervalsList.add(occupantIntervals);
	intervalsList.add(aspectIntervals);
	intervalsList.add(ingressIntervals);
	return intervalsList;
    }

    /**
     * Splits the dynamic string on literal "|" and prefixes each piece to the planet name. A
     * string without "|" gives a single entry.
     */
    private List<String> getPlntNmsWithDynamic(String plntName,
	    String planetDynamic) {
	List<String> plntNms = new ArrayList<String>();
	for (String part : planetDynamic.split("\\|")) {
	    plntNms.add(part + plntName);
	}
	return plntNms;
    }

    /**
     * Appends to the caller's list without clearing it, then sorts the whole list by start. Uses
     * the same line layout as the pair files, but every accepted line becomes a ">" aspect
     * regardless of field 2.
     */
    public void readWideAspects(String horoscopeName,
	    List<EventInterval> aspList) throws Exception {
	BufferedReader bfr = new BufferedReader(
		new FileReader(ProgressedDataProcessor.fileName + horoscopeName
			+ "/WideAspects.txt"));
	try {
	String line = bfr.readLine();
	while (line != null) {
	    String[] strArr = line.split(",");
	    // An eight-field line carries a flag in field 6; "ignore" there drops the line before any
	    // parsing.
	    if (strArr.length == 8 && strArr[6].equalsIgnoreCase("ignore")) {
		line = bfr.readLine();
		continue;
	    }
	    // At least six fields are needed for the id, both planets and both dates; shorter lines
	    // are reported and skipped.
	    if (strArr != null && strArr.length > 5) {
		EventInterval intv = createInterval(strArr[4], strArr[5]);
		intv.id = strArr[0];
		intv.pd1 = PlanetDegree.resolve(strArr[1]);
		intv.pd2 = PlanetDegree.resolve(strArr[3]);
		intv.eventType = ">";
		aspList.add(intv);
	    } else {
		System.out.println("Invalid string " + line);
	    }
	    line = bfr.readLine();
	}

	} finally {
	    bfr.close();
	}
	Collections.sort(aspList, new IntervalStartComparator());
    }

    /**
     * Fields are: 0 id, 1 first planet, 2 relation token, 3 second planet, 4 start date, 5 end
     * date. The join sign follows in field 6, or in field 7 when the line has eight fields. Both
     * filter lists must accept a line for it to be parsed.
     */
    private void readEvents(File f, List<String> filterPlnt1,
	    List<String> filterPlnt2) throws Exception {
	aspList.clear();
	joinList.clear();
	ingressList.clear();
	BufferedReader bfr = new BufferedReader(new FileReader(f));
	try {
	String line = bfr.readLine();
	while (line != null) {
	    // The dynamic filter is a plain substring test on the whole raw line, applied before
	    // splitting.
	    if (planetDynamicCheck(line, filterPlnt1)
		    && planetDynamicCheck(line, filterPlnt2)) {
		String[] strArr = line.split(",");
		if (strArr.length == 8 && strArr[6].equalsIgnoreCase("ignore")) {
		    line = bfr.readLine();
		    continue;
		}
		if (strArr != null && strArr.length > 5) {
		    EventInterval intv = createInterval(strArr[4], strArr[5]);
		    intv.id = strArr[0];
		    intv.pd1 = PlanetDegree.resolve(strArr[1]);
		    intv.pd2 = PlanetDegree.resolve(strArr[3]);

		    // Occupancy lines, whose relation token contains ":", are checked against the navamsa
		    // rule first. The join sign is read from the last field of an eight-field line,
		    // otherwise from field 6.
		    if (strArr[2].contains(":")
			    && navamsaFilter(strArr[1], strArr[3],
				    Integer.parseInt(strArr[strArr.length == 8 ? 7 : 6].trim()))) {
			System.out.println("Eliminated for navamsa filter: "
				+ line);
			line = bfr.readLine();
			continue;
		    }

		    if (ignoreProgressedMoon) {
			// skip events involving the progressed moon (name 1, dynamic 1)
			if ((intv.pd1.getName() == 1 && intv.pd1
				.getDynamic() == 1)
				|| (intv.pd2.getName() == 1 && intv.pd2
					.getDynamic() == 1)) {
			    line = bfr.readLine();
			    continue;
			}
		    }

		    // For occupancies, a join sign that cannot be parsed is only printed. The interval
		    // keeps its default joinSign and is still added.
		    if (strArr[2].contains(":")) {
			intv.eventType = ":";
			try {
			    if (strArr.length == 8) {
				intv.joinSign = Integer.parseInt(strArr[7]
					.trim());
			    } else {
				intv.joinSign = Integer.parseInt(strArr[6]
					.trim());
			    }
			} catch (Exception e) {
			    e.printStackTrace();
			}
			joinList.add(intv);
		    } else if (strArr[2].trim().equals("R")
			    || strArr[2].trim().equals("D")
			    || strArr[2].trim().contains("->")) {
			if (strArr[2].trim().contains("->")) {
			    intv.eventType = strArr[2].trim();
			    ingressList.add(intv);
			}
		    } else {
			// Any token other than ":", "R", "D" or an arrow is treated as an aspect.
			intv.eventType = ">";
			aspList.add(intv);
		    }
		} else {
		    System.out.println("Invalid string " + line);
		}
	    }
	    // Lines whose third field is "R" or "D" fall into this branch but are dropped; only "->" ingress
	    // events are kept, with the trimmed token as their event type.
	    line = bfr.readLine();
	}

	} finally {
	    bfr.close();
	}
	// Sorting by start is required before optimizeIntervals, which compares only neighbouring
	// entries.
	Collections.sort(aspList, new IntervalStartComparator());
	Collections.sort(joinList, new IntervalStartComparator());
	Collections.sort(ingressList, new IntervalStartComparator());
	// Copies are taken so that newIntervals never shares the working buffer when optimisation is
	// off.
	List<EventInterval> aspList1 = new ArrayList<EventInterval>(aspList);
	if (optimizeAsps) {
	    aspList1 = this.optimizeIntervals(aspList);
	}
	List<EventInterval> joinList1 = new ArrayList<EventInterval>(joinList);
	if (optimizeJoins) {
	    joinList1 = this.optimizeIntervals(joinList);
	}
	newIntervals.clear();
	mergedIntervals1.clear();
	mergedIntervals2.clear();

	newIntervals.addAll(aspList1);
	newIntervals.addAll(joinList1);
	newIntervals.addAll(ingressList);
	// Splitting runs on the combined list, so an aspect can be cut against an occupancy or an
	// ingress that overlaps it.
	if (mergeAspectsAndOccupancies) {
	    mergeIntervals();
	}
	Collections.sort(newIntervals, new IntervalStartComparator());
    }

    /**
     * Returns true when the line should be eliminated. That happens only for a pure navamsa
     * combination, with the occupancy setting on, when pfd reports the join sign as unoccupied.
     * Every other case keeps the line.
     */
    private boolean navamsaFilter(String plntStr1, String plntStr2, int joinSign) {
	// Each planet field must start with one dynamic character followed by the planet name and an
	// opening parenthesis. For example, "pVenus(...)" yields dynamic "p" and name "Venus"; a field
	// without "(" makes substring throw.
	String dynamicStr1 = plntStr1.trim().substring(0, 1);
	String planetStr1 = plntStr1.trim().substring(1,
		plntStr1.trim().indexOf('('));
	int plntName1 = PlanetDegree.getPlanetForString(planetStr1);

	String dynamicStr2 = plntStr2.trim().substring(0, 1);
	String planetStr2 = plntStr2.trim().substring(1,
		plntStr2.trim().indexOf('('));
	int plntName2 = PlanetDegree.getPlanetForString(planetStr2);
	if (pureNavamsaCombination(dynamicStr1, dynamicStr2, plntName1,
		plntName2)) {
	    if (NavamsaSettings.PDP_NVMSA_OCCUPANCY_IF_NATALS.get()) {
		// eliminated when the join sign is not occupied
		if (!pfd.isSignOccupied(joinSign)) {
		    return true;
		}
		return false;
	    }
	    return false;
	}
	return false;
    }

    /**
     * When both sides name the same planet, the house rule does not apply, so only the
     * both-"n"-or-"p" test can make the pair qualify.
     */
    private boolean pureNavamsaCombination(String dynamicStr1,
	    String dynamicStr2, int plntName1, int plntName2) {
	// both dynamics are "n" or "p"
	if ((dynamicStr1.equals("n") || dynamicStr1.equals("p"))
		&& (dynamicStr2.equals("n") || dynamicStr2.equals("p"))) {
	    return true;
	} else if (plntName1 != plntName2) {
	    // a house combined with an "n" or "p" dynamic on the other side
	    if (PlanetDegree.isHouse(plntName1)
		    && (dynamicStr2.equals("n") || dynamicStr2.equals("p"))) {
		return true;
	    } else if (PlanetDegree.isHouse(plntName2)
		    && (dynamicStr1.equals("n") || dynamicStr1.equals("p"))) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Lines without ":" always pass, so aspects and ingresses are never filtered by dynamic. An
     * empty, non-null list rejects every line containing ":".
     */
    private boolean planetDynamicCheck(String line, List<String> filterPlntLst) {
	if (line.contains(":") && filterPlntLst != null) {
	    for (String fltr : filterPlntLst) {
		if (line.contains(fltr)) {
		    return true;
		}
	    }
	    return false;
	} else {
	    return true;
	}
    }

    /**
     * Keeps only the last copy of each group of equal entries. Each earlier copy sees a later
     * equal element via lastIndexOf and is removed through the iterator. With three equal entries,
     * the first two are removed in turn and the third stays.
     */
    private void removeDuplicates(List<EventInterval> newIntervals2) {
	Iterator<EventInterval> iterator = newIntervals2.iterator();
	while (iterator.hasNext()) {
	    EventInterval intvl = iterator.next();
	    int ind1 = newIntervals2.indexOf(intvl);
	    int ind2 = newIntervals2.lastIndexOf(intvl);
	    if (ind1 != ind2) {
		iterator.remove();
	    }
	}
    }

    /**
     * The Joda interval runs from the start of the first date to the start of the second. It
     * throws if the end date precedes the start.
     */
    private EventInterval createInterval(String d1, String d2) throws Exception {
	Date d11 = sdf.parse(d1);
	Date d22 = sdf.parse(d2);
	Interval intrvl = new Interval(d11.getTime(), d22.getTime());
	EventInterval ei = new EventInterval();
	ei.interval = intrvl;
	return ei;
    }

    /**
     * Walks the list in fixed pairs (0,1), (2,3) and so on; an odd last element is copied through
     * unchanged. A pair collapses into one entry only if the two intervals overlap and share a
     * joinSign other than -1. The method recurses on the result until a full pass makes no merge,
     * and each merge shrinks the list, so it ends. An empty list returns empty.
     */
    private List<EventInterval> optimizeIntervals(List<EventInterval> intervals) {
	boolean allOptimized = true;
	List<EventInterval> newList = new ArrayList<EventInterval>();
	for (int i = 0; i < intervals.size(); i++) {
	    EventInterval first = intervals.get(i);
	    if (i == intervals.size() - 1) {
		newList.add(first);
		break;
	    }
	    ++i;
	    EventInterval second = intervals.get(i);
	    // Joda intervals are half-open, so two intervals that merely touch at an endpoint do not
	    // overlap and stay separate.
	    if (first.interval.overlaps(second.interval)
		    && first.joinSign != -1
		    && first.joinSign == second.joinSign) {
		allOptimized = false;
		if (first.interval.contains(second.interval)) {
		    newList.add(first);
		} else if (second.interval.contains(first.interval)) {
		    newList.add(second);
		} else {
		    // For a partial overlap the union spans the earlier start to the later end; for
		    // example, Jan–Mar and Feb–Apr become Jan–Apr.
		    DateTime start = first.interval.getStartMillis() < second.interval
			    .getStartMillis() ? first.interval.getStart()
			    : second.interval.getStart();
		    DateTime end = first.interval.getEndMillis() > second.interval
			    .getEndMillis() ? first.interval.getEnd()
			    : second.interval.getEnd();
		    // The merged entry copies type, both planets and joinSign, but not id.
		    Interval newIntvl = new Interval(start, end);
		    EventInterval newEi = new EventInterval();
		    newEi.interval = newIntvl;
		    newEi.eventType = first.eventType;
		    newEi.pd1 = first.pd1;
		    newEi.pd2 = first.pd2;
		    newEi.joinSign = first.joinSign;
		    newList.add(newEi);
		}
	    } else {
		// Unmerged entries are added only if not already present, which also drops equal
		// duplicates.
		if (!newList.contains(first))
		    newList.add(first);
		if (!newList.contains(second))
		    newList.add(second);
	    }
	}
	if (!allOptimized) {
	    return this.optimizeIntervals(newList);
	} else {
	    return newList;
	}
    }

    /**
     * Repeatedly finds the first adjacent pair, in start order, whose first member is unmarked and
     * which overlaps. It replaces the affected originals with computeMerge's pieces, re-sorts,
     * drops duplicates and starts over. A non-overlapping first member is marked merged so later
     * passes skip it. The recursion stops when a full scan finds no overlapping pair.
     */
    private void mergeIntervals() {
	Collections.sort(newIntervals, comprtor);
	List<EventInterval> merged = null;
	for (int i = 0; i < newIntervals.size(); i++) {
	    if (!newIntervals.get(i).merged) {
		EventInterval one = newIntervals.get(i);
		if ((i + 1) < newIntervals.size()) {
		    EventInterval two = newIntervals.get(i + 1);
		    // The first overlapping pair ends the scan; the remaining entries are handled in the
		    // recursive call after the list is rebuilt.
		    merged = computeMerge(one, two);
		    if (merged != null)
			break; // from for loop
		    one.merged = true;
		}
	    }
	}
	// Only the originals that computeMerge queued are removed; the three pieces take their place.
	if (merged != null) {
	    newIntervals.removeAll(mergedIntervals1);
	    newIntervals.removeAll(mergedIntervals2);
	    newIntervals.addAll(merged);
	    Collections.sort(newIntervals, comprtor);
	    removeDuplicates(newIntervals);

	    mergeIntervals();
	}
    }

    /**
     * Appends each element of list2 that list1 does not already contain by equals. For Joda
     * intervals, equal means the same start, end and chronology.
     */
    private void addWithoutDuplicates(List<Interval> list1,
	    List<Interval> list2) {
	for (Interval merge : list2) {
	    if (!list1.contains(merge)) {
		list1.add(merge);
	    }
	}
    }

    private void addWithoutDuplicates(List<Interval> list1, Interval intv2) {
	if (!list1.contains(intv2)) {
	    list1.add(intv2);
	}
    }

    /**
     * Cuts two overlapping intervals at their endpoints into three consecutive pieces. Each piece
     * carries only a time span, an event type and a merged flag; no id, planets or joinSign are
     * copied. The first two pieces are marked merged and the tail is left unmarked, so
     * mergeIntervals can still compare it with later entries. The result is null when the
     * intervals do not overlap.
     */
    private List<EventInterval> computeMerge(EventInterval interval1,
	    EventInterval interval2) {
	mergedIntervals1.clear();
	mergedIntervals2.clear();
	// This local list shadows the field of the same name; the field is left untouched here.
	List<EventInterval> newIntervals = new ArrayList<EventInterval>();

	if (interval1.interval.overlaps(interval2.interval)) {
	    // In the nested case the outer interval supplies the head and tail types and the inner one
	    // the middle. Only the outer original is queued for removal.
	    if (interval1.interval.contains(interval2.interval)) {
		Interval intr1 = new Interval(interval1.interval.getStart(),
			interval2.interval.getStart());
		Interval intr2 = new Interval(interval2.interval.getStart(),
			interval2.interval.getEnd());
		Interval intr3 = new Interval(interval2.interval.getEnd(),
			interval1.interval.getEnd());
		EventInterval ei1 = new EventInterval();
		ei1.interval = intr1;
		ei1.merged = true;
		ei1.eventType = interval1.eventType;

		EventInterval ei2 = new EventInterval();
		ei2.interval = intr2;
		ei2.merged = true;
		ei2.eventType = interval2.eventType;

		EventInterval ei3 = new EventInterval();
		ei3.interval = intr3;
		ei3.merged = false;
		ei3.eventType = interval1.eventType;

		newIntervals.add(ei1);
		newIntervals.add(ei2);
		newIntervals.add(ei3);
		mergedIntervals1.add(interval1);

	    } else if (interval2.interval.contains(interval1.interval)) {
		Interval intr1 = new Interval(interval2.interval.getStart(),
			interval1.interval.getStart());
		Interval intr2 = new Interval(interval1.interval.getStart(),
			interval1.interval.getEnd());
		Interval intr3 = new Interval(interval1.interval.getEnd(),
			interval2.interval.getEnd());
		EventInterval ei1 = new EventInterval();
		ei1.interval = intr1;
		ei1.merged = true;
		ei1.eventType = interval2.eventType;

		EventInterval ei2 = new EventInterval();
		ei2.interval = intr2;
		ei2.merged = true;
		ei2.eventType = interval1.eventType;

		EventInterval ei3 = new EventInterval();
		ei3.interval = intr3;
		ei3.merged = false;
		ei3.eventType = interval2.eventType;

		newIntervals.add(ei1);
		newIntervals.add(ei2);
		newIntervals.add(ei3);
		mergedIntervals2.add(interval2);

	    } else if (interval1.interval.contains(interval2.interval
		    .getStart())) {
		// In the staggered case, e.g. interval1 ":" Jan–Mar and interval2 ">" Feb–Apr, the pieces
		// are Jan–Feb ":", Feb–Mar ">" and Mar–Apr ">". Both originals are queued for removal.
		Interval intr1 = new Interval(interval1.interval.getStart(),
			interval2.interval.getStart());
		Interval intr2 = new Interval(interval2.interval.getStart(),
			interval1.interval.getEnd());
		Interval intr3 = new Interval(interval1.interval.getEnd(),
			interval2.interval.getEnd());
		EventInterval ei1 = new EventInterval();
		ei1.interval = intr1;
		ei1.merged = true;
		ei1.eventType = interval1.eventType;

		EventInterval ei2 = new EventInterval();
		ei2.interval = intr2;
		ei2.merged = true;
		ei2.eventType = interval2.eventType;

		EventInterval ei3 = new EventInterval();
		ei3.interval = intr3;
		ei3.merged = false;
		ei3.eventType = interval2.eventType;

		newIntervals.add(ei1);
		newIntervals.add(ei2);
		newIntervals.add(ei3);
		mergedIntervals1.add(interval1);
		mergedIntervals2.add(interval2);

	    } else if (interval1.interval.contains(interval2.interval.getEnd())) {
		// Mirror of the previous case when interval2 starts earlier. The overlap piece takes
		// interval2's type and the tail takes interval1's.
		Interval intr1 = new Interval(interval2.interval.getStart(),
			interval1.interval.getStart());
		Interval intr2 = new Interval(interval1.interval.getStart(),
			interval2.interval.getEnd());
		Interval intr3 = new Interval(interval2.interval.getEnd(),
			interval1.interval.getEnd());
		EventInterval ei1 = new EventInterval();
		ei1.interval = intr1;
		ei1.merged = true;
		ei1.eventType = interval2.eventType;

		EventInterval ei2 = new EventInterval();
		ei2.interval = intr2;
		ei2.merged = true;
		ei2.eventType = interval2.eventType;

		EventInterval ei3 = new EventInterval();
		ei3.interval = intr3;
		ei3.merged = false;
		ei3.eventType = interval1.eventType;

		newIntervals.add(ei1);
		newIntervals.add(ei2);
		newIntervals.add(ei3);
		mergedIntervals1.add(interval1);
		mergedIntervals2.add(interval2);
	    }
	    return newIntervals;
	}
	return null;
    }

}
