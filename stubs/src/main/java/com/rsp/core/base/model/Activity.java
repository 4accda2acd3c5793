// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model;

import com.rsp.core.helper.Locator;

/**
 * The booking of a task on a resource, from the task's start to its end, for a quantity.
 */
public class Activity {

	private final Locator locator;

	private long start;

	private long end;

	private double quantity;

	public Activity(Task task) {
		this.locator = task.getLocator();
	}

	void update(Task task, double quantity) {
		start = task.getStart();
		end = task.getEnd();
		this.quantity = quantity;
	}

	public Locator getLocator() {
		return locator;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public double getQuantity() {
		return quantity;
	}
}
