// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.constants.ProcessingState;

/**
 * Base of the commands that change the planning state of tasks and their bookings.
 */
public abstract class SetStateCommand extends AbstractCommand {

	protected void checkOrderProcessingState(String workflowId) {
		checkProcessingState(RSPContainerHelper.getOrderMap(true).getEntryBy(workflowId), workflowId);
	}

	/**
	 * Refuses a change to the workflow of an order that is not OPEN.
	 */
	protected void checkProcessingState(Order order, String workflowId) {
		if (order != null && order.getProcessingState() != ProcessingState.OPEN) {
			throw new RSPException("Workflow " + workflowId + " cannot be changed, since its order is in processing state "
					+ order.getProcessingState(), "rsp.forbiddenByProcessingState", "object", workflowId, "state",
					order.getProcessingState().toString());
		}
	}

	/**
	 * Attaches the task to the resource it asks for; null if there is no such resource.
	 */
	protected Resource attach(Task task) {
		Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy(task.getResourceId());
		if (resource != null) {
			task.setResource(resource);
		}
		return resource;
	}

	/**
	 * Detaches the task from its resource; null if it was attached to none.
	 */
	protected Resource detach(Task task) {
		Resource resource = task.getResource();
		task.setResource(null);
		return resource;
	}

	protected void addActivity(Task task, boolean update) {
		Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy(task.getResourceId());
		if (resource != null) {
			resource.updateActivityFor(task);
		}
	}

	protected void removeActivity(Task task, boolean update) {
		Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy(task.getResourceId());
		if (resource != null) {
			resource.removeActivityFor(task);
		}
	}

	protected void updateState(Workflow workflow, boolean update) {
		workflow.updateState();
	}
}
