package com.brimerel.aps.policy;

import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.WorkCalendar;
import com.rsp.core.base.model.stateVariable.BooleanValue;
import com.rsp.core.base.model.stateVariable.StateValue;

import java.util.TreeSet;

public class OvertimeVacationPeriodicCalendar extends OvertimePeriodicCalendar {
	private static final long serialVersionUID = 1L;
	/**
	 * Normal hours come from this vacation policy instead of the inherited periodic rules.
	 */
	protected VacationPeriodicCalendar vacationPolicy =  new VacationPeriodicCalendar();
  
	@Override
	public TimeInterval getInterval(WorkCalendar workCalendar, long time) {
		TimeInterval baseInterval = null;
		// Vacation-aware normal hours are tried first, then overtime, as in the parent.
		if (vacationPolicy.isInInterval(workCalendar, time)) {
			baseInterval = vacationPolicy.getInterval(workCalendar, time);
		}
		else {
			baseInterval = getOverTime(workCalendar, time);
			if (baseInterval == null) return null;
		}

		// The returned baseInterval is bounded by the normal time
		// working hours.  We must have a way to extend the interval
		// on either side with the overtime
		baseInterval = extendIntervalAtFront(workCalendar, baseInterval);
		baseInterval = extendIntervalAtTail(workCalendar, baseInterval);
		return baseInterval; 
	}

	@Override
	protected TimeInterval extendIntervalAtFront(WorkCalendar workCalendar, TimeInterval baseInterval) {
		long lower = baseInterval.getLower();
		long newLower = lower + 1;
		long upper = baseInterval.getUpper();
		// jump to the right side of the overtime interval whenever we are on an overtime boundary.
		BooleanValue stateValue = new BooleanValue(null, lower, false);
		while (lower < newLower) {
			newLower = lower;
			// Crosses vacation-aware intervals rather than plain periodic ones when extending to
			// the front.
			if (vacationPolicy.atEndOfInterval(workCalendar, lower)) lower = vacationPolicy.getInterval(workCalendar, lower).getLower();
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

	@Override
	protected TimeInterval extendIntervalAtTail(WorkCalendar workCalendar, TimeInterval baseInterval) {
		long upper = baseInterval.getUpper();
		long lower = baseInterval.getLower();
		long newUpper = upper - 1;
		// jump to the right side of the overtime interval whenever we are on an overtime boundary.
		while (newUpper < upper) {
			newUpper = upper;
			BooleanValue stateValue = new BooleanValue(null, upper, true);

			// Crosses vacation-aware intervals when extending to the tail; the overtime step is
			// the same as in the parent.
			if (vacationPolicy.atStartOfInterval(workCalendar, upper)) {
				upper = vacationPolicy.getInterval(workCalendar, upper).getUpper();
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
		if (isInInterval(workCalendar, time)) {
			TimeInterval ti = getInterval(workCalendar, time);
			savedTime = ti.getLower();
		}
		// The previous normal interval takes vacations into account before being compared with the
		// previous overtime block.
		TimeInterval baseInterval = vacationPolicy.getPreviousInterval(workCalendar, savedTime);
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
		// The next normal interval takes vacations into account before being compared with the
		// next overtime block.
		TimeInterval baseInterval = vacationPolicy.getNextInterval(workCalendar, savedTime);
		TimeInterval overtimeInterval = getNextOverTimeInterval(workCalendar, savedTime);
		// save the closer of the two; there is no next normal interval after an off time that
		// never ends
		if (overtimeInterval != null &&
			(baseInterval == null || baseInterval.getLower() >= overtimeInterval.getLower())) {
			return extendIntervalAtTail(workCalendar, overtimeInterval);
		}
		if (baseInterval == null) return null;
		return extendIntervalAtTail(workCalendar, baseInterval);
	}

	@Override
	public boolean isInInterval(WorkCalendar workCalendar, long time) {
		// Working time is vacation-aware normal hours or overtime; an overtime block inside a
		// vacation still counts.
		if (vacationPolicy.isInInterval(workCalendar, time)) return true;
		
		return isInOvertime(workCalendar, time);
	}
}
