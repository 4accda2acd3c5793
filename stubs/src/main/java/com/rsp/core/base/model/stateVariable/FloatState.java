// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model.stateVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A float state variable: values by the time they take effect.
 */
public class FloatState {

	private final TreeMap<Long, FloatValue> values = new TreeMap<Long, FloatValue>();

	public void addValue(FloatValue value) {
		values.put(value.getTime(), value);
	}

	/**
	 * The value in force at the time, or null before the first value.
	 */
	public StateValue<Double> getValueAt(long time) {
		java.util.Map.Entry<Long, FloatValue> entry = values.floorEntry(time);
		return entry == null ? null : entry.getValue();
	}

	/**
	 * The values that take effect after the time, in time order.
	 */
	public List<FloatValue> getValueTail(long time) {
		return new ArrayList<FloatValue>(values.tailMap(time, false).values());
	}
}
