package telbetor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the IntervalData entries that overlap a range. The entries are kept sorted by start as an
 * implicit balanced tree, each node knowing the largest end below it. The stored entries are
 * never changed.
 */
public class IntervalTree<O> {

	private final List<IntervalData<O>> nodes;
	/**
	 * For the node at each index, the largest end in the subtree centred on it.
	 */
	private final long[] maxEnd;

	/**
	 * The list is copied, not sorted in place.
	 */
	public IntervalTree(List<IntervalData<O>> intervals) {
		nodes = new ArrayList<IntervalData<O>>(intervals);
		Collections.sort(nodes, new Comparator<IntervalData<O>>() {
			@Override
			public int compare(IntervalData<O> a, IntervalData<O> b) {
				return Long.compare(a.start, b.start);
			}
		});
		maxEnd = new long[nodes.size()];
		build(0, nodes.size());
	}

	private long build(int lo, int hi) {
		if (lo >= hi) {
			return Long.MIN_VALUE;
		}
		int mid = (lo + hi) >>> 1;
		long left = build(lo, mid);
		long right = build(mid + 1, hi);
		maxEnd[mid] = Math.max(nodes.get(mid).end, Math.max(left, right));
		return maxEnd[mid];
	}

	/**
	 * Both bounds are inclusive, as in IntervalData.query: an entry counts when it starts no later
	 * than end and ends no earlier than start. Returns a new IntervalData holding the data of all
	 * such entries, or null when there is none.
	 */
	public IntervalData<O> query(long start, long end) {
		return query(0, nodes.size(), start, end, null);
	}

	private IntervalData<O> query(int lo, int hi, long start, long end, IntervalData<O> result) {
		if (lo >= hi || maxEnd[(lo + hi) >>> 1] < start) {
			return result;
		}
		int mid = (lo + hi) >>> 1;
		result = query(lo, mid, start, end, result);
		IntervalData<O> d = nodes.get(mid);
		// Entries from mid on start after the range.
		if (d.start > end) {
			return result;
		}
		if (d.end >= start) {
			result = result == null ? d.copy() : result.combined(d);
		}
		return query(mid + 1, hi, start, end, result);
	}

	public boolean isEmpty() {
		return nodes.isEmpty();
	}
}
