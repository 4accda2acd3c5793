// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model;

import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.constants.ProcessingState;
import com.rsp.core.base.model.parameter.Parameter;
import com.rsp.core.base.policy.TimeRelation;
import com.rsp.core.helper.Locator;

/**
 * An element of a workflow: a task or a sub-workflow. A top-level workflow has no parent.
 */
public abstract class WorkflowElement extends PolicyContainer {

	protected Workflow parent;

	protected Objectives objectives = new Objectives(this);

	protected PlanningState state = PlanningState.CREATED;

	protected ProcessingState processingState = ProcessingState.OPEN;

	protected WorkflowElement(String id, String name, String type) {
		super(id, name, type);
	}

	@Override
	public Locator getLocator() {
		if (parent == null) {
			return new Locator("Workflow").append(id);
		}
		return parent.getLocator().append("Elements").append(id);
	}

	public Workflow getParent() {
		return parent;
	}

	public void setParent(Workflow parent) {
		this.parent = parent;
	}

	public Objectives getObjectives() {
		return objectives;
	}

	public Parameter<?> getObjectiveBy(String id) {
		return objectives.getParameterBy(id);
	}

	public TimeRelation getTimeRelation() {
		return new TimeRelation();
	}

	public PlanningState getState() {
		return state;
	}

	public ProcessingState getProcessingState() {
		return processingState;
	}

	public void setProcessingState(ProcessingState processingState) {
		this.processingState = processingState;
	}

	public Workflow getTopLevelWorkflow() {
		WorkflowElement element = this;
		while (element.parent != null) {
			element = element.parent;
		}
		return (Workflow) element;
	}

	public String getOrderNetId() {
		return getTopLevelWorkflow().getId();
	}

	@Override
	protected void deepCopy(ParameterizedElement o) {
		super.deepCopy(o);
		WorkflowElement copy = (WorkflowElement) o;
		copy.objectives = new Objectives(copy);
		objectives.deepCopy(copy.objectives);
	}
}
