package telbetor.analyse;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.joda.time.Interval;

/**
 * Orderings and merges of intervals on the time axis.
 */
public class TimeUtil {

	/**
	 * By start, then by end.
	 */
	public static final Comparator<Interval> intervalComparator = new Comparator<Interval>() {
		@Override
		public int compare(Interval a, Interval b) {
			int c = Long.compare(a.getStartMillis(), b.getStartMillis());
			return c != 0 ? c : Long.compare(a.getEndMillis(), b.getEndMillis());
		}
	};

	/**
	 * Events in time order: by the start, then the end of their intervals.
	 */
	public static final Comparator<EventInterval> eventIntervalComparator = new Comparator<EventInterval>() {
		@Override
		public int compare(EventInterval a, EventInterval b) {
			return intervalComparator.compare(a.interval, b.interval);
		}
	};

	/**
	 * Groups the intervals by the key "pd1-pd2" (planet ids, in the event's own order) and merges
	 * each group into its union: intervals that overlap or touch become one. Each key's intervals
	 * come out in start order. The list is not changed.
	 */
	public static ArrayListMultimap<String, Interval> mergeEventIntervals(ArrayList<EventInterval> list) {
		ArrayListMultimap<String, Interval> byKey = ArrayListMultimap.create();
		for (EventInterval ei : list) {
			byKey.put(ei.pd1.getName() + "-" + ei.pd2.getName(), ei.interval);
		}
		ArrayListMultimap<String, Interval> merged = ArrayListMultimap.create();
		for (String key : byKey.keySet()) {
			List<Interval> intervals = new ArrayList<Interval>(byKey.get(key));
			Collections.sort(intervals, intervalComparator);
			long start = intervals.get(0).getStartMillis();
			long end = intervals.get(0).getEndMillis();
			for (Interval i : intervals) {
				if (i.getStartMillis() > end) {
					merged.put(key, new Interval(start, end));
					start = i.getStartMillis();
				}
				end = Math.max(end, i.getEndMillis());
			}
			merged.put(key, new Interval(start, end));
		}
		return merged;
	}

	/**
	 * Cuts the time axis at every start and end of the given intervals and maps each piece to the
	 * distinct keys whose intervals cover it. Neighbouring pieces with the same keys are joined;
	 * pieces that no key covers are left out, as are zero-length intervals. For example A over
	 * [1, 5] and B over [3, 8] give [1, 3] A, [3, 5] A B and [5, 8] B.
	 */
	public ArrayListMultimap<Interval, String> performMerge(ArrayListMultimap<String, Interval> in) {
		List<Map.Entry<String, Interval>> entries = new ArrayList<Map.Entry<String, Interval>>(in.entries());
		return sweep(entries);
	}

	/**
	 * The same cut over the ingress intervals of every object: each piece lists the sign and
	 * navamsa of every object that has an ingress interval covering it.
	 */
	public static HashMultimap<Interval, Ingress> normaliseIntervalMap(HashMultimap<Integer, IngressInterval> m) {
		List<Map.Entry<Ingress, Interval>> entries = new ArrayList<Map.Entry<Ingress, Interval>>();
		for (IngressInterval ii : m.values()) {
			entries.add(new AbstractMap.SimpleEntry<Ingress, Interval>(ii.ingress, ii.interval));
		}
		return HashMultimap.create(sweep(entries));
	}

	private static <K> ArrayListMultimap<Interval, K> sweep(List<Map.Entry<K, Interval>> entries) {
		// For each time, how many intervals of each key start (+1) or end (-1) there.
		TreeMap<Long, Map<K, Integer>> changes = new TreeMap<Long, Map<K, Integer>>();
		for (Map.Entry<K, Interval> e : entries) {
			Interval i = e.getValue();
			if (i.toDurationMillis() == 0) {
				continue;
			}
			addChange(changes, i.getStartMillis(), e.getKey(), 1);
			addChange(changes, i.getEndMillis(), e.getKey(), -1);
		}
		ArrayListMultimap<Interval, K> out = ArrayListMultimap.create();
		Map<K, Integer> open = new LinkedHashMap<K, Integer>();
		Set<K> runKeys = Collections.emptySet();
		long runStart = 0;
		for (Map.Entry<Long, Map<K, Integer>> change : changes.entrySet()) {
			for (Map.Entry<K, Integer> c : change.getValue().entrySet()) {
				Integer count = open.get(c.getKey());
				int n = (count == null ? 0 : count) + c.getValue();
				if (n == 0) {
					open.remove(c.getKey());
				} else {
					open.put(c.getKey(), n);
				}
			}
			Set<K> keys = new LinkedHashSet<K>(open.keySet());
			if (!keys.equals(runKeys)) {
				if (!runKeys.isEmpty()) {
					out.putAll(new Interval(runStart, change.getKey()), runKeys);
				}
				runKeys = keys;
				runStart = change.getKey();
			}
		}
		return out;
	}

	private static <K> void addChange(TreeMap<Long, Map<K, Integer>> changes, long time, K key, int delta) {
		Map<K, Integer> atTime = changes.get(time);
		if (atTime == null) {
			atTime = new LinkedHashMap<K, Integer>();
			changes.put(time, atTime);
		}
		Integer count = atTime.get(key);
		atTime.put(key, (count == null ? 0 : count) + delta);
	}
}
