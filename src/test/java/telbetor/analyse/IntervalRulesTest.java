/*
 * Checks the interval helpers the analysis relies on: TimeUtil merging event intervals per planet
 * pair and cutting them into labelled pieces, EventInterval.prune, and IntervalTree.query, all on
 * Joda Intervals built from plain millisecond numbers. ei builds an EventInterval with fixed
 * degrees and event type, so only the id, the pair and the bounds vary between entries. ids
 * collects the ids of a query result and treats null as empty, because the tree answers null when
 * nothing matches. The random check uses seed 7, so any failure repeats on the next run.
 */
package telbetor.analyse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.joda.time.Interval;
import org.junit.jupiter.api.Test;

import com.google.common.collect.ArrayListMultimap;

import telbetor.IntervalData;
import telbetor.IntervalTree;
import telbetor.PlanetDegree;

/**
 * The interval rules the analysis rests on, with the edge cases its callers meet.
 */
class IntervalRulesTest {

	private static EventInterval ei(String id, int p1, int p2, long start, long end) {
		EventInterval e = new EventInterval();
		e.id = id;
		e.pd1 = new PlanetDegree(p1, 10.0);
		e.pd2 = new PlanetDegree(p2, 20.0);
		e.eventType = ">";
		e.interval = new Interval(start, end);
		return e;
	}

	private static Set<String> ids(IntervalData<EventInterval> data) {
		Set<String> ids = new HashSet<>();
		if (data != null)
			for (EventInterval e : data.getData())
				ids.add(e.id);
		return ids;
	}

	@Test
	void mergeEventIntervalsJoinsTouchingAndOverlappingPerPair() {
		ArrayList<EventInterval> list = new ArrayList<>(List.of(ei("a", 0, 1, 10, 15), ei("b", 0, 1, 1, 5),
				ei("c", 0, 1, 5, 8), ei("d", 0, 1, 12, 20), ei("e", 1, 0, 2, 3)));
		ArrayListMultimap<String, Interval> merged = TimeUtil.mergeEventIntervals(list);
		// [1,5] and [5,8] touch, [10,15] and [12,20] overlap; the reversed pair keeps its own key.
		assertEquals(List.of(new Interval(1, 8), new Interval(10, 20)), merged.get("0-1"));
		assertEquals(List.of(new Interval(2, 3)), merged.get("1-0"));
		assertEquals(2, merged.keySet().size());
		// The input list's first entry still holds [10,15] after merging, so the merge builds new
		// Interval values instead of widening the entries it was given.
		assertEquals(new Interval(10, 15), list.get(0).interval);
	}

	@Test
	void performMergeCutsAtEveryBoundaryAndCountsEachKeyOnce() {
		ArrayListMultimap<String, Interval> in = ArrayListMultimap.create();
		in.put("A", new Interval(1, 5));
		in.put("A", new Interval(4, 6));
		in.put("B", new Interval(3, 8));
		in.put("C", new Interval(8, 10));
		// Joda accepts an Interval whose start equals its end; D therefore covers no time at all.
		in.put("D", new Interval(7, 7));
		in.put("E", new Interval(20, 25));
		ArrayListMultimap<Interval, String> out = new TimeUtil().performMerge(in);
		Map<Interval, Set<String>> pieces = new HashMap<>();
		for (Interval i : out.keySet())
			pieces.put(i, new HashSet<>(out.get(i)));
		// A's own overlap counts once; B ending where C starts never puts them in one piece; the
		// zero-length D and the gap 10..20 give nothing.
		assertEquals(Map.of(new Interval(1, 3), Set.of("A"), new Interval(3, 6), Set.of("A", "B"),
				new Interval(6, 8), Set.of("B"), new Interval(8, 10), Set.of("C"), new Interval(20, 25), Set.of("E")),
				pieces);
		// Counting the raw list rather than a set shows A is stored only once in [3,6), even
		// though both of A's own intervals, [1,5] and [4,6], overlap from 4 to 5.
		assertEquals(2, out.get(new Interval(3, 6)).size());
	}

	@Test
	void pruneClipsACopyAndFlagsIt() {
		EventInterval e = ei("a", 0, 1, 10, 20);
		EventInterval clipped = e.prune(new Interval(15, 30));
		assertEquals(new Interval(15, 20), clipped.interval);
		assertTrue(clipped.intervalTruncated);
		assertEquals(new Interval(10, 20), e.interval);
		assertFalse(e.intervalTruncated);
		// A window lying inside the interval comes back as the window itself.
		assertEquals(new Interval(12, 18), e.prune(new Interval(12, 18)).interval);

		// A window wider than the interval leaves the bounds as they were, and the truncated flag
		// stays false, so the flag is set only when a bound actually moves.
		EventInterval inside = e.prune(new Interval(5, 25));
		assertEquals(new Interval(10, 20), inside.interval);
		assertFalse(inside.intervalTruncated);
	}

	@Test
	void intervalTreeQueryHasInclusiveBoundsAndMissesNothing() {
		List<IntervalData<EventInterval>> data = new ArrayList<>();
		for (EventInterval e : List.of(ei("a", 0, 1, 0, 10), ei("d", 0, 2, 5, 40), ei("b", 0, 3, 10, 20), ei("c", 0, 4, 25, 30)))
			data.add(e.asIntervalData());
		IntervalTree<EventInterval> tree = new IntervalTree<>(data);
		// b ends at exactly 20 and is still returned, which shows the query's upper and lower
		// bounds are both inclusive.
		assertEquals(Set.of("b", "d"), ids(tree.query(20, 24)));
		assertEquals(Set.of("c", "d"), ids(tree.query(24, 25)));
		assertEquals(Set.of("a", "b", "d"), ids(tree.query(10, 10)));
		assertEquals(Set.of("d"), ids(tree.query(31, 35)));
		// A range outside every interval yields null, not an empty result.
		assertNull(tree.query(41, 50));

		// Against a plain scan of IntervalData.query over random entries and ranges.
		Random r = new Random(7);
		List<IntervalData<EventInterval>> many = new ArrayList<>();
		for (int i = 0; i < 60; i++) {
			long s = r.nextInt(1000);
			// Every fifth entry may span up to 400, the rest up to 30, which mixes long intervals
			// that cover many queries with short ones.
			many.add(ei("e" + i, 0, 1, s, s + r.nextInt(i % 5 == 0 ? 400 : 30)).asIntervalData());
		}
		IntervalTree<EventInterval> big = new IntervalTree<>(many);
		for (int q = 0; q < 300; q++) {
			// Each query range is between 0 and 49 wide; when it is 0 wide, the query checks a
			// single point.
			long s = r.nextInt(1100), t = s + r.nextInt(50);
			Set<String> expected = new HashSet<>();
			for (IntervalData<EventInterval> d : many)
				expected.addAll(ids(d.query(s, t)));
			assertEquals(expected, ids(big.query(s, t)), s + ".." + t);
		}
	}
}
