// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.AbstractCommand;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Script;
import com.rsp.core.base.model.Workflow;

/**
 * Creates the workflow of an order, with the order's id and date, as a copy of a script.
 */
public class CreateWorkflowCommand extends AbstractCommand {

	private Order order;

	private Script script;

	private Workflow workflow;

	public void setOrder(Order order) {
		this.order = order;
	}

	public void setScript(Script script) {
		this.script = script;
	}

	@Override
	public void doCommand() {
		if (script == null) {
			throw new RSPException("No script to create the workflow of order " + order.getId(), "rsp.script.notFound",
					"order", order.getId());
		}
		ElementMap<Workflow> workflows = RSPContainerHelper.getWorkflowMap(true);
		if (workflows.getEntryBy(order.getId()) != null) {
			throw new RSPException("A workflow with id " + order.getId() + " exists already", "rsp.workflow.exists",
					"id", order.getId());
		}
		workflow = script.copyAs(order.getId());
		workflow.setDate(order.getDate());
		workflows.addEntry(workflow);
		workflow.updateState();
	}

	/**
	 * Unplans the created workflow and removes it.
	 */
	@Override
	public void undo() {
		if (workflow != null) {
			ClearWorkflowCommand clear = new ClearWorkflowCommand();
			clear.setWorkflow(workflow);
			clear.doCommand();
		}
	}
}
