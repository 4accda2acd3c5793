// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.policy.planning;

import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;

import java.util.ListIterator;

/**
 * The default planning of a resource: the engine has placed the task already, nothing is added.
 */
public class ComponentPlanning extends AbstractPlanningPolicy {

	public Workflow plan(Task task, ListIterator<WorkflowElement> iterator, String direction) {
		return null;
	}

	public Workflow unplan(Task task) {
		return null;
	}
}
