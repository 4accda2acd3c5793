// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model;

public class TimeInterval {

	private long lower;

	private long upper;

	public TimeInterval(long lower, long upper) {
		this.lower = lower;
		this.upper = upper;
	}

	public long getLower() {
		return lower;
	}

	public void setLower(long lower) {
		this.lower = lower;
	}

	public long getUpper() {
		return upper;
	}

	public void setUpper(long upper) {
		this.upper = upper;
	}
}
