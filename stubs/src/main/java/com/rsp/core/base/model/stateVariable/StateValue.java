// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model.stateVariable;

/**
 * A value taking effect at a time; ordered by time, then by value (false before true). The owner,
 * the state variable's holder, is not needed by this stand-in.
 */
public class StateValue<T> implements Comparable<StateValue<T>> {

	private long time;

	private final T value;

	public StateValue(Object owner, long time, T value) {
		this.time = time;
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public int compareTo(StateValue<T> other) {
		int byTime = Long.compare(time, other.time);
		return byTime != 0 ? byTime : ((Comparable<T>) value).compareTo(other.value);
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public T getValue() {
		return value;
	}
}
