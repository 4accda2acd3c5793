// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model.stateVariable;

/**
 * A value taking effect at a time; ordered by time, then by value (false before true).
 */
public class StateValue<T> implements Comparable<StateValue<T>> {

	private final Object owner;

	private long time;

	private final T value;

	public StateValue(Object owner, long time, T value) {
		this.owner = owner;
		this.time = time;
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public int compareTo(StateValue<T> other) {
		int byTime = Long.compare(time, other.time);
		return byTime != 0 ? byTime : ((Comparable<T>) value).compareTo(other.value);
	}

	public Object getOwner() {
		return owner;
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

	@Override
	public String toString() {
		return time + "=" + value;
	}
}
