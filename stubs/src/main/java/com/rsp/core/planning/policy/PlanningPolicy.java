// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.policy;

import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.base.policy.Policy;

import java.util.ListIterator;

/**
 * Called by the planning engine after it placed a task on the resource holding the policy, and
 * when the task is unplanned.
 */
public interface PlanningPolicy extends Policy {

	Workflow plan(Task task, ListIterator<WorkflowElement> iterator, String direction);

	Workflow unplan(Task task);
}
