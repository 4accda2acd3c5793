/*
 * Extends a periodic work calendar so that overtime blocks also count as working time. Overtime
 * comes from the calendar's sorted overtime state values, read as alternating start (true) and end
 * (false) entries. Lookups first find either a normal interval or an overtime block, then grow it
 * across touching edges, so a normal shift and adjoining overtime merge into one interval. The
 * extend helpers loop until an edge stops moving, jumping over normal intervals and overtime
 * blocks in turn. Previous and next searches first step to the edge of the interval holding the
 * time, then pick the nearer of the normal and overtime candidates.
 */
package com.brimerel.aps.policy;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.WorkCalendar;
import com.rsp.core.base.model.stateVariable.BooleanValue;
import com.rsp.core.base.model.stateVariable.StateValue;
import com.rsp.core.planning.policy.workCalendar.PeriodicCalendar;

import java.util.Iterator;
import java.util.NavigableSet;
import java.util.TreeSet;

public class OvertimePeriodicCalendar extends PeriodicCalendar {
	private static final long serialVersionUID = 1L;

	@Override
	public TimeInterval getInterval(WorkCalendar workCalendar, long time) {
		TimeInterval baseInterval = null;
		// The parent check is used here so that overtime is not taken as a normal interval;
		// overtime is looked up separately when this fails.
		if (super.isInInterval(workCalendar, time)) {
			baseInterval = super.getIntervalNoChecks(workCalendar,time);
		}
		else {
			baseInterval = getOverTime(workCalendar, time);
			// Neither a normal interval nor an overtime block covers the time, so there is no
			// working interval to extend.
			if (baseInterval == null) return null;
		}

		// The returned baseInterval is bounded by the normal time
		// working hours.  We must have a way to extend the interval
		// on either side with the overtime
		baseInterval = extendIntervalAtFront(workCalendar, baseInterval);
		baseInterval = extendIntervalAtTail(workCalendar, baseInterval);
		return baseInterval; 
	}

	protected TimeInterval extendIntervalAtFront(WorkCalendar workCalendar, TimeInterval baseInterval) {
		long lower = baseInterval.getLower();
		// Starting one above lower forces the first pass; the loop then repeats only while a pass
		// moved lower further back.
		long newLower = lower + 1;
		long upper = baseInterval.getUpper();
		// jump to the right side of the overtime interval whenever we are on an overtime boundary.
		BooleanValue stateValue = new BooleanValue(null, lower, false);
		while (lower < newLower) {
			newLower = lower;
			// At the closing edge of a normal interval, jump to that interval's start.
			if (atEndOfInterval(workCalendar, lower)) lower = getIntervalNoChecks(workCalendar, lower).getLower();
			TreeSet<StateValue<Boolean>> ots = (TreeSet<StateValue<Boolean>>)workCalendar.getOvertimeStateValues();
			// check if we are either at the end of an overtime block...
			if (isAtEndOfOvertime(ots, lower)) {
				stateValue.setTime(lower);
				StateValue<Boolean> osv = ots.lower(stateValue);
				lower = osv.getTime();
			}

		}
		return new TimeInterval(lower, upper);
	}

	protected TimeInterval extendIntervalAtTail(WorkCalendar workCalendar, TimeInterval baseInterval) {
		long upper = baseInterval.getUpper();
		long lower = baseInterval.getLower();
		// Mirror of the front case: one below upper forces the first pass, and the loop repeats
		// while upper keeps moving later.
		long newUpper = upper - 1;
		// jump to the right side of the overtime interval whenever we are on an overtime boundary.
		while (newUpper < upper) {
			newUpper = upper;
			BooleanValue stateValue = new BooleanValue(null, upper, true);

			// At the opening edge of a normal interval, jump to that interval's end.
			if (atStartOfInterval(workCalendar, upper)) {
				upper = getIntervalNoChecks(workCalendar, upper).getUpper();
			}
			TreeSet<StateValue<Boolean>> ots = (TreeSet<StateValue<Boolean>>)workCalendar.getOvertimeStateValues();
			// check if we are either at the start of an overtime block...
			if (isAtStartOfOvertime(ots, upper)) {
				stateValue.setTime(upper);
				StateValue<Boolean> osv = ots.higher(stateValue);
				upper = osv.getTime();
			}
		}
		return new TimeInterval(lower, upper);
	}

	@Override
	public TimeInterval getPreviousInterval(WorkCalendar workCalendar, long time) {
		long savedTime = time;
		// The overriding isInInterval is used, so a time inside overtime also steps back to the
		// start of its merged interval before the search.
		if (isInInterval(workCalendar, time)) {
			TimeInterval ti = getInterval(workCalendar, time);
			savedTime = ti.getLower();
		}
		TimeInterval baseInterval = super.getPreviousInterval(workCalendar, savedTime);
		TimeInterval overtimeInterval = getPreviousOverTimeInterval(workCalendar, savedTime);
		// save the closer of the two
		if (overtimeInterval != null &&
			baseInterval.getUpper() <= overtimeInterval.getUpper()) {
			return extendIntervalAtFront(workCalendar, overtimeInterval);
		}
		return extendIntervalAtFront(workCalendar, baseInterval);
	}

	@Override
	public TimeInterval getNextInterval(WorkCalendar workCalendar, long time) {
		long savedTime = time;
		if (isInInterval(workCalendar, time)) {
			TimeInterval ti = getInterval(workCalendar, time);
			savedTime = ti.getUpper();
		}
		TimeInterval baseInterval = super.getNextInterval(workCalendar, savedTime);
		TimeInterval overtimeInterval = getNextOverTimeInterval(workCalendar, savedTime);
		// save the closer of the two
		if (overtimeInterval != null &&
			baseInterval.getLower() >= overtimeInterval.getLower()) {
			return extendIntervalAtTail(workCalendar, overtimeInterval);
		}
		return extendIntervalAtTail(workCalendar, baseInterval);
	}

	public TimeInterval getPreviousOverTimeInterval(WorkCalendar workCalendar, long time) {
		long savedTime = time;
		TreeSet<StateValue<Boolean>> ots = (TreeSet<StateValue<Boolean>>)workCalendar.getOvertimeStateValues();
		if (ots.isEmpty()) return null;
		// Inside a block, searching from the block's start skips the block itself.
		if (isInOvertime(workCalendar, savedTime)) {
			TimeInterval ti = getOverTime(workCalendar, savedTime);
			savedTime = ti.getLower();
		}			
		BooleanValue overtimeStateValue = new BooleanValue(null, savedTime, false);
		// Entries strictly before savedTime; read backwards, the first two are a block's end and
		// then its start. Example: entries 10 true, 20 false, 30 true, 40 false and time 45 yield
		// [30,40].
		NavigableSet<StateValue<Boolean>> headSet = ots.headSet(overtimeStateValue, false);
		if (headSet.isEmpty()) return null;
		Iterator<StateValue<Boolean>> valueIterator = headSet.descendingIterator();
		StateValue<Boolean> osv1 = valueIterator.next();
		StateValue<Boolean> osv2 = valueIterator.next();
		return new TimeInterval(osv2.getTime(), osv1.getTime());
	}

	public TimeInterval getNextOverTimeInterval(WorkCalendar workCalendar, long time) {
		long savedTime = time;
		TreeSet<StateValue<Boolean>> ots = (TreeSet<StateValue<Boolean>>)workCalendar.getOvertimeStateValues();
		if (ots.isEmpty()) return null;
		// Now  go to the first block beyond.
		if (isInOvertime(workCalendar, savedTime)) {
			TimeInterval ti = getOverTime(workCalendar, savedTime);
			savedTime = ti.getUpper();
		}			
		BooleanValue overtimeStateValue = new BooleanValue(null, savedTime, false);
		// Entries strictly after savedTime; the first two are a block's start and end. Example:
		// with the same entries, time 25 yields [30,40].
		NavigableSet<StateValue<Boolean>> tailSet = ots.tailSet(overtimeStateValue, false);
		if (tailSet.isEmpty()) return null;
		Iterator<StateValue<Boolean>> valueIterator = tailSet.iterator();
		StateValue<Boolean> osv1 = valueIterator.next();
		StateValue<Boolean> osv2 = valueIterator.next();
		return new TimeInterval(osv1.getTime(), osv2.getTime());
	}
  
	protected boolean isInOvertime(WorkCalendar workCalendar, long time) {
		TreeSet<StateValue<Boolean>> ots = (TreeSet<StateValue<Boolean>>)workCalendar.getOvertimeStateValues();
		if (ots.isEmpty()) return false;
		BooleanValue searchStateValue = new BooleanValue(null, time, true);
		NavigableSet<StateValue<Boolean>> headSet = ots.headSet(searchStateValue, true);
		if (headSet.isEmpty()) return false;
		StateValue<Boolean> lastStateValue = headSet.last();
		// The last entry at or before time decides. A start entry means the time is inside a
		// block, and an end entry exactly at time also counts, so a block's closing edge is
		// treated as overtime.
		if (lastStateValue.getValue() || lastStateValue.getTime() == time) return true;
		return false;
	}
  
	protected TimeInterval getOverTime(WorkCalendar workCalendar, long time) {
		TreeSet<StateValue<Boolean>> ots = (TreeSet<StateValue<Boolean>>)workCalendar.getOvertimeStateValues();
		if (ots.isEmpty()) return null;

		StateValue<Boolean> stateValue = new BooleanValue(null, time, true);
		// A start entry as floor gives the block it opens. An end entry exactly at time gives the
		// block it closes. Any other case is outside overtime and returns null.
		StateValue<Boolean> floor = ots.floor(stateValue);
		if (floor == null) return null;
		if (floor.getValue()) {
			StateValue<Boolean> osv2 = ots.higher(floor);
			return new TimeInterval(floor.getTime(), osv2.getTime());
		}
		if (floor.getTime() == time) {
			StateValue<Boolean> osv = ots.lower(floor);
			return new TimeInterval(osv.getTime(), floor.getTime());
		}
		return null;
	}

	protected boolean isAtEndOfOvertime(TreeSet<StateValue<Boolean>> ots, long time) {
		if (ots.isEmpty()) return false;
		BooleanValue od = new BooleanValue(null, time, false);

		StateValue<Boolean> osv = ots.floor(od);
		if (osv == null) return false;

		// True only for an end (false) entry at exactly the given time.
		if (osv.getTime() == time && !osv.getValue()) return true;
		return false;
	}
  
	protected boolean isAtStartOfOvertime(TreeSet<StateValue<Boolean>> ots, long time) {
		if (ots.isEmpty()) return false;
		BooleanValue od = new BooleanValue(null, time, false);

		StateValue<Boolean> osv = ots.ceiling(od);
		if (osv == null) return false;
		// True only for a start (true) entry at exactly the given time.
		if (osv.getTime() == time && osv.getValue()) return true;
		return false;
	}
  
	@Override
	public boolean isInInterval(WorkCalendar workCalendar, long time) {
		// Both normal time and overtime count as working time. The previous and next searches rely
		// on this when they step out of the current interval.
		if (super.isInInterval(workCalendar, time)) return true;
		return isInOvertime(workCalendar, time);
	}

	public boolean verify() {
		// The check is delegated to the container's license handler, with this policy passed in.
		return RSPContainerHelper.getLicenseHandler().verify(this);
	}
  
}
