// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model;

import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.FloatParameter;

/**
 * A task asks for a resource by id; once planned it is attached to it from its start for its
 * duration.
 */
public class Task extends WorkflowElement {

	private String resourceId;

	private Resource resource;

	private long start;

	private long duration;

	public Task(String id, String name, String type, String resourceId) {
		super(id, name, type);
		this.resourceId = resourceId;
	}

	@Override
	public Task getCopy() {
		Task copy = new Task(id, name, type, resourceId);
		deepCopy(copy);
		copy.start = start;
		copy.duration = duration;
		return copy;
	}

	public void setState(PlanningState state) {
		this.state = state;
		if (parent != null) {
			parent.updateState();
		}
	}

	public String getResourceId() {
		return resourceId;
	}

	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getEnd() {
		return start + duration;
	}

	/**
	 * The "quantity" objective, 0 if the task has none.
	 */
	public double getQuantity() {
		FloatParameter quantity = (FloatParameter) getObjectiveBy("quantity");
		return quantity == null ? 0 : quantity.getValue();
	}
}
