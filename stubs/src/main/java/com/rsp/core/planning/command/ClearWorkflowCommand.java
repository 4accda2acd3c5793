// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.AbstractCommand;
import com.rsp.core.base.model.Workflow;

/**
 * Unplans the workflow and removes it from the agent, so that its order can be planned anew.
 */
public class ClearWorkflowCommand extends AbstractCommand {

	private Workflow workflow;

	private boolean removed;

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	@Override
	public void doCommand() {
		UnplanWorkflowCommand unplan = new UnplanWorkflowCommand();
		unplan.setWorkflow(workflow);
		unplan.doCommand();
		if (RSPContainerHelper.getWorkflowMap(true).getEntryBy(workflow.getId()) == workflow) {
			RSPContainerHelper.getWorkflowMap(true).removeEntry(workflow.getId());
			removed = true;
		}
	}

	/**
	 * Registers the workflow again, unplanned.
	 */
	@Override
	public void undo() {
		if (removed) {
			RSPContainerHelper.getWorkflowMap(true).addEntry(workflow);
			removed = false;
		}
	}
}
