// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.command;

import com.rsp.core.base.command.AbstractCommand;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Script;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.base.model.parameter.FloatParameter;

/**
 * Builds the sub-workflow "taskId_subWorkflow" of a master task from a script: it belongs to the
 * master task's workflow, is dated at the slave task's end, and its tasks get the slave task's
 * duration and quantity. The caller puts it in place.
 */
public class CreateWorkflowFromRemoteTaskCommand extends AbstractCommand {

	private Task masterTask;

	private Script script;

	private Order order;

	private long slaveTaskDuration;

	private long slaveTaskEnd;

	private double slaveTaskQuantity;

	private Workflow workflow;

	public void setMasterTask(Task masterTask) {
		this.masterTask = masterTask;
	}

	public void setScript(Script script) {
		this.script = script;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public void setSlaveTaskDuration(long slaveTaskDuration) {
		this.slaveTaskDuration = slaveTaskDuration;
	}

	public void setSlaveTaskEnd(long slaveTaskEnd) {
		this.slaveTaskEnd = slaveTaskEnd;
	}

	public void setSlaveTaskQuantity(double slaveTaskQuantity) {
		this.slaveTaskQuantity = slaveTaskQuantity;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	@Override
	public void doCommand() {
		workflow = script.copyAs(masterTask.getId() + "_subWorkflow");
		workflow.setParent(masterTask.getParent());
		workflow.setDate(slaveTaskEnd);
		for (Task task : workflow.<Task> getElementsFlatList()) {
			task.getObjectives().addParameter(new DurationParameter("duration", "duration", slaveTaskDuration));
			task.getObjectives().addParameter(new FloatParameter("quantity", "quantity", slaveTaskQuantity));
		}
	}

	@Override
	public void undo() {
		if (workflow != null) {
			masterTask.getParent().removeElement(workflow);
		}
	}
}
