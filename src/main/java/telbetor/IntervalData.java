package telbetor;

import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Class used to create the interval tree.
 */
public class IntervalData<O> implements Comparable<IntervalData<O>> {
	/**
	 * The start index of the interval.
	 */
	public long start = Long.MIN_VALUE;
	/**
	 * The end index of the interval.
	 */
	public long end = Long.MAX_VALUE;
	/**
	 * The set of data (All this set is considered for a single interval with their (start,end).
	 */
	public Set<O> set = new TreeSet<O>();

	/**
	 * Constructs a new interval covering a single index with the given object.
	 * 
	 * @param index
	 *          The start and end index of the interval data.
	 * @param object
	 *          The data entry of the interval.
	 */
	public IntervalData(long index, O object) {
		this.start = index;
		this.end = index;
		set.add(object);
	}

	/**
	 * Constructs a new interval with the given start, end, and object.
	 * 
	 * @param start
	 *          The start index of the interval data.
	 * @param end
	 *          The end index of the interval data.
	 * @param object
	 *          The data entry of the interval.
	 */
	public IntervalData(long start, long end, O object) {
		this.start = start;
		this.end = end;
		set.add(object);
	}

	/**
	 * Constructs a new interval data with the given start, end and set of data.
	 * 
	 * @param start
	 *          The start index of the interval data.
	 * @param end
	 *          The end index of the interval data.
	 * @param set
	 *          The collection of data entries that were request during the given interval.
	 */
	public IntervalData(long start, long end, Set<O> set) {
		// The given set is kept, not copied, so later changes by the caller show up in this
		// interval.
		this.start = start;
		this.end = end;
		this.set = set;
		Iterator<O> iter = set.iterator();
		while (iter.hasNext()) {
			O obj1 = iter.next();
			O obj2 = null;
			if (iter.hasNext())
				obj2 = iter.next();
			if (obj1.equals(obj2))
				throw new InvalidParameterException("Each interval data in the list must be unique.");
		}
	}

	/**
	 * Returns the start index of the interval.
	 * 
	 * @return The start index of the interval.
	 */
	public long getStart() {
		return start;
	}

	/**
	 * Returns the end index of the interval.
	 * 
	 * @return The end index of the interval.
	 */
	public long getEnd() {
		return end;
	}

	/**
	 * Returns the set of data for this interval.
	 * 
	 * @return The set of data for this interval.
	 */
	public Collection<O> getData() {
		// The view is read-only but live, so it reflects later combined or clear calls.
		return Collections.unmodifiableCollection(set);
	}

	public void clear() {
		// Resets to the widest range, not to an empty one.
		start = Long.MIN_VALUE;
		end = Long.MAX_VALUE;
		set.clear();
	}

	/**
	 * Combines the data from the given interval with this interval.
	 * 
	 * @param data
	 *          The interval data to be combined with this interval.
	 * @return This interval with the data from the given interval added to it.
	 */
	public IntervalData<O> combined(IntervalData<O> data) {
		// Widens this interval and merges the sets in place; data is left unchanged.
		if (data.start < start)
			start = data.start;
		if (data.end > end)
			end = data.end;
		set.addAll(data.set);
		return this;
	}

	/**
	 * Returns a copy of this interval data with its own set.
	 * 
	 * @return A new interval data with the same start, end and set of data as this interval data.
	 */
	public IntervalData<O> copy() {
		// Only the set is new; the elements are shared.
		Set<O> listCopy = new TreeSet<O>();
		listCopy.addAll(set);
		return new IntervalData<O>(start, end, listCopy);
	}

	/**
	 * If the given index falls within the interval a copy of the interval is returned
	 * otherwise null is returned.
	 * 
	 * @param index
	 *          The index to be queried.
	 * @return The interval data that contains the given index or null if the index is not contained.
	 */
	public IntervalData<O> query(long index) {
		// Both bounds are inclusive: for 5->10, query(10) returns a copy and query(11) returns
		// null.
		if (index >= start && index <= end)
			return copy();
		return null;
	}

	/**
	 * If the given range falls within the interval a copy of the interval is returned
	 * otherwise null is returned.
	 * 
	 * @param start
	 *          The start of the range to be queried.
	 * @param end
	 *          The end index of the range to be queried.
	 * @return The interval data that contains the given index or null if the index is not contained.
	 */
	public IntervalData<O> query(long start, long end) {
		// Any overlap qualifies: for 5->10, query(8, 20) returns a copy.
		if (end >= this.start && start <= this.end)
			return copy();
		return null;
	}

	/**
	 * Returns a hash code based upon its start and end fields and the size of its data set.
	 * 
	 * @return A hash code based upon its start and end fields and the size of its data set.
	 */
	@Override
	public int hashCode() {
		// start + end wraps on overflow. After clear() it is Long.MIN_VALUE + Long.MAX_VALUE = -1,
		// giving 31 * -1 + size.
		return 31 * (int) (start + end) + set.size();
	}

	/**
	 * These intervals are equal if and only if their start and end fields are equal and their data set size is same and the both contain same objects
	 * 
	 * @param obj
	 * @return true if this and the given object are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		// All fields are mutable, so changing an interval while it sits in a hash-based collection
		// can make it unfindable.
		if (!(obj instanceof IntervalData<?>))
			return false;
		IntervalData<O> data = ((IntervalData<O>) obj);
		if (start == data.start && end == data.end) {
			if (set.size() != data.set.size())
				return false;
			for (O o : set) {
				if (!data.set.contains(o))
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Compares this interval with the given interval. This interval preceeds the given interval if and only if its end is less than the given
	 * interval's end.
	 * 
	 * @param d
	 *          The interval to be checked if this preceeds it.
	 * @return A negative value if this interval precedes the given interval, a positive value is this interval follows the given interval, and 0 if
	 *         they are equal.
	 */
	@Override
	public int compareTo(IntervalData<O> d) {
		// Only end is compared, so intervals that equals treats as different can compare as 0, and
		// a sorted set keeps just one of them.
		if (end < d.end)
			return -1;
		else if (d.end < end)
			return 1;
		return 0;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(start).append("->").append(end);
		builder.append(" set=");
		builder.append(set);
		return builder.toString();
	}

}
