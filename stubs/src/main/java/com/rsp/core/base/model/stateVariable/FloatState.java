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
	 * Adds the amount to the state from one time up to another; from the upper time on, the value
	 * stays as it was. Before the first value the state counts as 0.
	 */
	public void add(long from, long to, double amount) {
		values.putIfAbsent(to, new FloatValue(null, to, valueAt(to)));
		values.putIfAbsent(from, new FloatValue(null, from, valueAt(from)));
		for (FloatValue value : new ArrayList<FloatValue>(values.subMap(from, to).values())) {
			values.put(value.getTime(), new FloatValue(null, value.getTime(), value.getValue() + amount));
		}
	}

	private double valueAt(long time) {
		StateValue<Double> value = getValueAt(time);
		return value == null ? 0 : value.getValue();
	}

	/**
	 * The values that take effect after the time, in time order.
	 */
	public List<FloatValue> getValueTail(long time) {
		return new ArrayList<FloatValue>(values.tailMap(time, false).values());
	}
}
