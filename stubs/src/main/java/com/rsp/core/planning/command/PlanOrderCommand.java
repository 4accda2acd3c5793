// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.AbstractCommand;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.transaction.TransactionThreadLocal;

/**
 * Creates the workflow of an order from the script its "script" parameter names and plans it.
 * When planning throws, what was done is undone before the exception passes on.
 */
public class PlanOrderCommand extends AbstractCommand {

	protected enum CommandState {
		workflowCreated, planningFailed, workflowPlanned
	}

	protected Order order;

	protected boolean exceptionOnError;

	protected CommandState commandState;

	protected CreateWorkflowCommand createWorkflowCommand;

	protected PlanWorkflowCommand planWorkflowCommand;

	public void setOrder(Order order) {
		this.order = order;
	}

	public void setExceptionOnError(boolean exceptionOnError) {
		this.exceptionOnError = exceptionOnError;
	}

	@Override
	public void doCommand() {
		lockObject(order);
		StringParameter script = (StringParameter) order.getParameterBy("script");
		if (script == null) {
			throw new RSPException("Order " + order.getId() + " has no script parameter", "datamodel.parameterNotFound",
					"id", "script", "locator", order.getLocator().toString());
		}
		try {
			planOrder(script.getValue());
		} catch (RuntimeException e) {
			undo();
			throw e;
		}
	}

	/**
	 * @return 1 when the workflow was placed, 0 when its placement failed
	 */
	protected int planOrder(String scriptId) {
		createWorkflowCommand = new CreateWorkflowCommand();
		createWorkflowCommand.setOrder(order);
		createWorkflowCommand.setScript(RSPContainerHelper.getScriptMap(true).getEntryBy(scriptId));
		createWorkflowCommand.doCommand();
		commandState = CommandState.workflowCreated;

		planWorkflowCommand = new PlanWorkflowCommand();
		planWorkflowCommand.setWorkflow(RSPContainerHelper.getWorkflowMap(true).getEntryBy(order.getId()));
		planWorkflowCommand.setExceptionOnPlanningFailure(exceptionOnError);
		planWorkflowCommand.doCommand();
		TransactionThreadLocal.getTransaction().getFilter().update(order);
		boolean placed = planWorkflowCommand.getPlacementResult().getStatus() != 2;
		commandState = placed ? CommandState.workflowPlanned : CommandState.planningFailed;
		return placed ? 1 : 0;
	}

	/**
	 * Unplans and removes the workflow this command created.
	 */
	@Override
	public void undo() {
		if (planWorkflowCommand != null) {
			planWorkflowCommand.undo();
		}
		if (createWorkflowCommand != null) {
			createWorkflowCommand.undo();
		}
	}
}
