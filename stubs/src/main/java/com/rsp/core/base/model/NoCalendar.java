// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model;

import com.rsp.core.planning.policy.CalendarPolicy;

/**
 * The default calendar of a resource: always working.
 */
public class NoCalendar implements CalendarPolicy {

	public boolean inInterval(WorkCalendar calendar, long time) {
		return true;
	}

	public TimeInterval getInterval(WorkCalendar calendar, long time) {
		return new TimeInterval(Long.MIN_VALUE, Long.MAX_VALUE);
	}

	/**
	 * Working time never ends, so no interval starts after the given time.
	 */
	public TimeInterval getNextInterval(WorkCalendar calendar, long time) {
		return null;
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
