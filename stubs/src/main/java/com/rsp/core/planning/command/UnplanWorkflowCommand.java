// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.AbstractCommand;
import com.rsp.core.base.command.SetToCreatedCommand;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.transaction.TransactionThreadLocal;

/**
 * Unplans every planned task of the workflow.
 */
public class UnplanWorkflowCommand extends AbstractCommand {

	private Workflow workflow;

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	@Override
	public void doCommand() {
		lockObject(workflow);
		for (Task task : workflow.<Task> getElementsFlatList()) {
			if (task.getState() != PlanningState.CREATED) {
				SetToCreatedCommand command = new SetToCreatedCommand();
				command.setTask(task);
				command.doCommand();
			}
		}
		Order order = RSPContainerHelper.getOrderMap(true).getEntryBy(workflow.getId());
		if (order != null) {
			TransactionThreadLocal.getTransaction().getFilter().update(order);
		}
	}

	/**
	 * Plans the workflow again.
	 */
	@Override
	public void undo() {
		PlanWorkflowCommand command = new PlanWorkflowCommand();
		command.setWorkflow(workflow);
		command.doCommand();
	}
}
