// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.AbstractCommand;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.transaction.TransactionThreadLocal;
import com.rsp.core.planning.policy.PlacementResult;

/**
 * Plans the workflow in the direction of its "direction" objective (forward if it has none).
 */
public class PlanWorkflowCommand extends AbstractCommand {

	private Workflow workflow;

	private boolean exceptionOnPlanningFailure;

	private PlacementResult placementResult;

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	public void setExceptionOnPlanningFailure(boolean exceptionOnPlanningFailure) {
		this.exceptionOnPlanningFailure = exceptionOnPlanningFailure;
	}

	public PlacementResult getPlacementResult() {
		return placementResult;
	}

	@Override
	public void doCommand() {
		lockObject(workflow);
		StringParameter direction = (StringParameter) workflow.getObjectiveBy("direction");
		placementResult = WorkflowPlanning.planWorkflow(workflow, direction == null ? "forward" : direction.getValue(), true);
		Order order = RSPContainerHelper.getOrderMap(true).getEntryBy(workflow.getId());
		if (order != null) {
			TransactionThreadLocal.getTransaction().getFilter().update(order);
		}
		if (placementResult.getStatus() == 2 && exceptionOnPlanningFailure) {
			throw new RSPException("Planning failed for workflow " + workflow.getId() + ": " + placementResult.getMessage(),
					"rsp.planningFailure", "id", workflow.getId(), "message", placementResult.getMessage());
		}
	}

	/**
	 * Unplans every task of the workflow.
	 */
	@Override
	public void undo() {
		UnplanWorkflowCommand command = new UnplanWorkflowCommand();
		command.setWorkflow(workflow);
		command.doCommand();
	}
}
