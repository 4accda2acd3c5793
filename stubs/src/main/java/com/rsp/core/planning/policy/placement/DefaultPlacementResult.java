// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.policy.placement;

import com.rsp.core.planning.policy.PlacementResult;

public class DefaultPlacementResult implements PlacementResult {

	private final int status;

	private final String message;

	private long start;

	private long end;

	private double quantity;

	public DefaultPlacementResult(int status) {
		this(status, null);
	}

	public DefaultPlacementResult(int status, String message) {
		this.status = status;
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
}
