// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model;

import com.rsp.core.planning.policy.PlacementPolicy;
import com.rsp.core.planning.policy.PlacementResult;

/**
 * The default placement of a resource: books the task from the result's start to its end, for the
 * result's quantity.
 */
public class DefaultPlacementPolicy implements PlacementPolicy {

	public void updateStateVariables(Task task, Resource resource, PlacementResult result) {
		task.setStart(result.getStart());
		task.setDuration(result.getEnd() - result.getStart());
		task.setResource(resource);
		resource.updateActivityFor(task, result.getQuantity());
	}

	public String getName() {
		return getClass().getName();
	}

	public String getType() {
		return "PlacementPolicy";
	}

	public boolean verify() {
		return true;
	}

	public void validate(IPolicyContainer container) {
	}
}
