// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model;

import com.rsp.core.base.model.stateVariable.StateValue;
import com.rsp.core.helper.Locator;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A periodic working time: working intervals given as offsets within a period that repeats from
 * an origin, plus off-time and overtime values (true where a block of working time starts, false
 * where it ends).
 */
public class WorkCalendar extends ParameterizedElement implements IAgentObject {

	private final long period;

	private final long origin;

	private final List<long[]> intervals = new ArrayList<long[]>();

	private final TreeSet<StateValue<Boolean>> offTimeStateValues = new TreeSet<StateValue<Boolean>>();

	private final TreeSet<StateValue<Boolean>> overtimeStateValues = new TreeSet<StateValue<Boolean>>();

	public WorkCalendar(String id, String name, long period, long origin) {
		super(id, name, "WorkCalendar");
		this.period = period;
		this.origin = origin;
	}

	@Override
	public Locator getLocator() {
		return new Locator("WorkCalendar").append(id);
	}

	/**
	 * Adds a working interval from the offset "from" to the offset "to" within the period.
	 */
	public void addInterval(long from, long to) {
		intervals.add(new long[] { from, to });
		intervals.sort((a, b) -> Long.compare(a[0], b[0]));
	}

	public long getPeriod() {
		return period;
	}

	public long getOrigin() {
		return origin;
	}

	public List<long[]> getIntervals() {
		return intervals;
	}

	public TreeSet<StateValue<Boolean>> getOffTimeStateValues() {
		return offTimeStateValues;
	}

	public TreeSet<StateValue<Boolean>> getOvertimeStateValues() {
		return overtimeStateValues;
	}
}
