package telbetor.analyse;

import java.util.Comparator;

/**
 * Orders events by the start of their intervals only; equal starts compare as 0, so a stable
 * sort keeps their order.
 */
public class IntervalStartComparator implements Comparator<EventInterval> {

	@Override
	public int compare(EventInterval a, EventInterval b) {
		return Long.compare(a.interval.getStartMillis(), b.interval.getStartMillis());
	}
}
