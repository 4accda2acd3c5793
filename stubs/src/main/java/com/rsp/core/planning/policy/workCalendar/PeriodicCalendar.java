// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.policy.workCalendar;

import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.WorkCalendar;
import com.rsp.core.planning.policy.CalendarPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * Working time that repeats every period of the work calendar. An interval holds both its ends.
 */
public class PeriodicCalendar implements CalendarPolicy {

	/**
	 * The working intervals of the periods around the time, in time order.
	 */
	private static List<TimeInterval> around(WorkCalendar calendar, long time) {
		long period = Math.floorDiv(time - calendar.getOrigin(), calendar.getPeriod());
		List<TimeInterval> intervals = new ArrayList<TimeInterval>();
		for (long p = period - 2; p <= period + 1; p++) {
			long base = calendar.getOrigin() + p * calendar.getPeriod();
			for (long[] offsets : calendar.getIntervals()) {
				intervals.add(new TimeInterval(base + offsets[0], base + offsets[1]));
			}
		}
		return intervals;
	}

	private static TimeInterval containing(WorkCalendar calendar, long time) {
		for (TimeInterval interval : around(calendar, time)) {
			if (interval.getLower() <= time && time <= interval.getUpper()) {
				return interval;
			}
		}
		return null;
	}

	/**
	 * The periodic interval holding the time, or null.
	 */
	protected TimeInterval getIntervalNoChecks(WorkCalendar calendar, long time) {
		return containing(calendar, time);
	}

	public TimeInterval getInterval(WorkCalendar calendar, long time) {
		return containing(calendar, time);
	}

	public boolean isInInterval(WorkCalendar calendar, long time) {
		return containing(calendar, time) != null;
	}

	public boolean inInterval(WorkCalendar calendar, long time) {
		return isInInterval(calendar, time);
	}

	/**
	 * The first interval starting after the time.
	 */
	public TimeInterval getNextInterval(WorkCalendar calendar, long time) {
		for (TimeInterval interval : around(calendar, time)) {
			if (interval.getLower() > time) {
				return interval;
			}
		}
		return null;
	}

	/**
	 * The last interval ending before the time.
	 */
	public TimeInterval getPreviousInterval(WorkCalendar calendar, long time) {
		TimeInterval previous = null;
		for (TimeInterval interval : around(calendar, time)) {
			if (interval.getUpper() < time) {
				previous = interval;
			}
		}
		return previous;
	}

	public boolean atEndOfInterval(WorkCalendar calendar, long time) {
		return around(calendar, time).stream().anyMatch(interval -> interval.getUpper() == time);
	}

	public boolean atStartOfInterval(WorkCalendar calendar, long time) {
		return around(calendar, time).stream().anyMatch(interval -> interval.getLower() == time);
	}

	public String getName() {
		return getClass().getName();
	}

	public String getType() {
		return "CalendarPolicy";
	}

	public boolean verify() {
		return true;
	}

	public void validate(IPolicyContainer container) {
	}
}
