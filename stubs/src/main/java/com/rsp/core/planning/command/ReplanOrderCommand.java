// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.AbstractCommand;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.transaction.TransactionThreadLocal;

/**
 * Plans the workflow of an order anew from the order's date.
 */
public class ReplanOrderCommand extends AbstractCommand {

	private Order order;

	private PlanWorkflowCommand planWorkflowCommand;

	public void setOrder(Order order) {
		this.order = order;
	}

	@Override
	public void doCommand() {
		Workflow workflow = RSPContainerHelper.getWorkflowMap(true).getEntryBy(order.getId());
		if (workflow == null) {
			throw new RSPException("Order " + order.getId() + " has no workflow to replan", "rsp.workflow.notFound",
					"id", order.getId());
		}
		lockObject(order);
		workflow.setDate(order.getDate());
		UnplanWorkflowCommand unplan = new UnplanWorkflowCommand();
		unplan.setWorkflow(workflow);
		unplan.doCommand();
		planWorkflowCommand = new PlanWorkflowCommand();
		planWorkflowCommand.setWorkflow(workflow);
		planWorkflowCommand.doCommand();
		TransactionThreadLocal.getTransaction().getFilter().update(order);
	}

	/**
	 * The former plan is not kept: the workflow is left unplanned.
	 */
	@Override
	public void undo() {
		if (planWorkflowCommand != null) {
			planWorkflowCommand.undo();
		}
	}
}
