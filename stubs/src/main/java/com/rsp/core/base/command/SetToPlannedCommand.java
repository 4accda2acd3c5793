// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.constants.PlanningState;

/**
 * Books the task at its start and duration on the resource it asks for and sets it PLANNED.
 */
public class SetToPlannedCommand extends AbstractCommand {

	private Task task;

	public void setTask(Task task) {
		this.task = task;
	}

	@Override
	public void doCommand() {
		Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy(task.getResourceId());
		if (resource != null) {
			task.setResource(resource);
			resource.updateActivityFor(task);
		}
		task.setState(PlanningState.PLANNED);
	}

	@Override
	public void undo() {
		SetToCreatedCommand command = new SetToCreatedCommand();
		command.setTask(task);
		command.doCommand();
	}
}
