// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.policy;

import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.WorkCalendar;
import com.rsp.core.base.policy.Policy;

/**
 * The working time of a resource, by its work calendar.
 */
public interface CalendarPolicy extends Policy {

	boolean inInterval(WorkCalendar calendar, long time);

	TimeInterval getInterval(WorkCalendar calendar, long time);

	TimeInterval getNextInterval(WorkCalendar calendar, long time);
}
