/*
 * Checks three calendar policies on one work calendar. OvertimePeriodicCalendar adds overtime
 * blocks, VacationPeriodicCalendar cuts out off-time blocks, and OvertimeVacationPeriodicCalendar
 * does both, with overtime counting even inside off time. Overtime and off time are given as
 * boolean state values that switch at the block borders. Each test asks a policy whether a time is
 * in working time, and for the interval at, after or before that time.
 */
package com.brimerel.aps.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimerel.aps.AgentTestSupport;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.WorkCalendar;
import com.rsp.core.base.model.stateVariable.BooleanValue;
import com.rsp.core.planning.policy.CalendarPolicy;

import org.junit.jupiter.api.Test;

/**
 * A day of 24 hours from 0 with working time 8-12 and 13-17; times are given in hours.
 */
class PeriodicCalendarsTest extends AgentTestSupport {

	/**
	 * The period is 24 hours from 0, so the two intervals repeat each day, for example as 32..36
	 * and 37..41 on day two.
	 */
	private final WorkCalendar calendar = new WorkCalendar("W", "W", 24 * HOUR, 0);

	{
		calendar.addInterval(8 * HOUR, 12 * HOUR);
		calendar.addInterval(13 * HOUR, 17 * HOUR);
	}

	private static long at(double hours) {
		// Converts fractional hours to milliseconds, truncating any remainder.
		return (long) (hours * HOUR);
	}

	private void overtime(double from, double to) {
		// Overtime is on while the value is true: it turns true at the start and false at the end.
		calendar.getOvertimeStateValues().add(new BooleanValue(null, at(from), true));
		calendar.getOvertimeStateValues().add(new BooleanValue(null, at(to), false));
	}

	private void offTime(double from, double to) {
		// Off time switches the other way: false from its start, and true again at its end.
		calendar.getOffTimeStateValues().add(new BooleanValue(null, at(from), false));
		calendar.getOffTimeStateValues().add(new BooleanValue(null, at(to), true));
	}

	private static void assertInterval(double lower, double upper, TimeInterval interval) {
		// Both borders are compared in hours as one string, so a failure shows the whole interval.
		assertEquals(lower + ".." + upper, interval.getLower() / (double) HOUR + ".." + interval.getUpper() / (double) HOUR);
	}

	@Test
	void overtimeWidensTheWorkingTime() {
		overtime(17, 19);
		CalendarPolicy policy = new OvertimePeriodicCalendar();

		assertTrue(policy.inInterval(calendar, at(18)));
		// Overtime 17..19 touches the 13..17 interval and merges with it.
		assertInterval(13, 19, policy.getInterval(calendar, at(14)));
		// From 12.5, in the midday gap, the next interval is the merged afternoon.
		assertInterval(13, 19, policy.getNextInterval(calendar, at(12.5)));
	}

	@Test
	void offTimeCutsTheWorkingTime() {
		offTime(10, 14);
		CalendarPolicy policy = new VacationPeriodicCalendar();

		assertFalse(policy.inInterval(calendar, at(11)));
		// Off time 10..14 cuts the morning to 8..10 and the afternoon to 14..17.
		assertInterval(8, 10, policy.getInterval(calendar, at(9)));
		assertInterval(14, 17, policy.getNextInterval(calendar, at(11)));
	}

	@Test
	void overtimeCountsAlsoInOffTime() {
		offTime(10, 14);
		overtime(11, 12);
		overtime(17, 19);
		CalendarPolicy policy = new OvertimeVacationPeriodicCalendar();

		assertTrue(policy.inInterval(calendar, at(11.5)));
		// From 10.5, inside off time, the overtime block 11..12 is the next working block.
		assertInterval(11, 12, policy.getNextInterval(calendar, at(10.5)));
		assertInterval(14, 19, policy.getInterval(calendar, at(15)));
		assertInterval(14, 19, policy.getNextInterval(calendar, at(12.5)));
	}

	@Test
	void overtimeBlocksJoinAtTheirBordersAndStandAloneElsewhere() {
		overtime(6, 8);
		overtime(17, 19);
		overtime(30, 31);
		OvertimePeriodicCalendar policy = new OvertimePeriodicCalendar();

		// Overtime 6..8 ends where 8..12 begins, so the two form one interval.
		assertInterval(6, 12, policy.getInterval(calendar, at(10)));
		assertInterval(13, 19, policy.getInterval(calendar, at(17)));
		// At 19 the interval's end still counts as inside it, while 19.5 is outside.
		assertInterval(13, 19, policy.getInterval(calendar, at(19)));
		assertFalse(policy.isInInterval(calendar, at(19.5)));
		assertNull(policy.getInterval(calendar, at(19.5)));
		// 30..31 is 6 to 7 on day two. It does not touch 32, so it stays alone, and from inside it
		// at 30.5 the next interval is 32..36.
		assertInterval(30, 31, policy.getNextInterval(calendar, at(19.5)));
		assertInterval(32, 36, policy.getNextInterval(calendar, at(30.5)));
		assertInterval(13, 19, policy.getPreviousInterval(calendar, at(30)));
	}

	@Test
	void offTimeEndsWorkAtItsStartAndSkipsWholeIntervals() {
		offTime(10, 14);
		offTime(31, 42);
		VacationPeriodicCalendar policy = new VacationPeriodicCalendar();

		// 10 is the end of the cut morning, and it still counts as inside.
		assertTrue(policy.isInInterval(calendar, at(10)));
		assertInterval(8, 10, policy.getInterval(calendar, at(10)));
		assertNull(policy.getInterval(calendar, at(12.5)));
		// Off time 31..42 covers both of day two's intervals, 32..36 and 37..41. So from 20 the
		// next interval is day three's 56..60, and looking back from 50 finds day one's 14..17.
		assertInterval(56, 60, policy.getNextInterval(calendar, at(20)));
		assertInterval(14, 17, policy.getPreviousInterval(calendar, at(50)));
	}

	@Test
	void afterAnOffTimeThatNeverEndsOnlyOvertimeIsLeft() {
		// A single false value with no true after it makes off time start at 10 and never end.
		calendar.getOffTimeStateValues().add(new BooleanValue(null, at(10), false));

		assertNull(new VacationPeriodicCalendar().getNextInterval(calendar, at(11)));
		assertNull(new OvertimeVacationPeriodicCalendar().getNextInterval(calendar, at(11)));
		overtime(17, 19);
		// With overtime 17..19 added, that block is the only working time left after 10.
		assertInterval(17, 19, new OvertimeVacationPeriodicCalendar().getNextInterval(calendar, at(11)));
	}
}
