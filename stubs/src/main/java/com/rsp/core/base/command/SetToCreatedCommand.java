// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.command;

import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.planning.policy.PlanningPolicy;

/**
 * Unplans a task: removes its booking, detaches it, sets it CREATED and tells the planning policy
 * of its resource.
 */
public class SetToCreatedCommand extends AbstractCommand {

	private Task task;

	public void setTask(Task task) {
		this.task = task;
	}

	@Override
	public void doCommand() {
		Resource resource = task.getResource();
		if (resource != null) {
			resource.removeActivityFor(task);
			task.setResource(null);
		}
		task.setState(PlanningState.CREATED);
		if (resource != null) {
			PlanningPolicy policy = (PlanningPolicy) resource.getPolicyBy("PlanningPolicy");
			if (policy != null) {
				policy.unplan(task);
			}
		}
	}

	@Override
	public void undo() {
		SetToPlannedCommand command = new SetToPlannedCommand();
		command.setTask(task);
		command.doCommand();
	}
}
