// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.policy;

import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.base.model.constants.PlanningState;

import java.util.List;

/**
 * Relates an element to its neighbours: it follows the element before it when planned forward and
 * precedes the element after it when planned backward.
 */
public class TimeRelation {

	/**
	 * Forward: from the end of the planned element before it (else its parent's date) on.
	 * Backward: up to the start of the planned element after it (else its parent's date).
	 */
	public TimeInterval getPlanningHorizon(WorkflowElement element, String direction) {
		boolean backward = "backward".equals(direction);
		List<WorkflowElement> siblings = element.getParent().getOriginalElementList();
		int index = siblings.indexOf(element);
		long anchor = element.getParent().getDate();
		for (int i = backward ? index + 1 : index - 1; i >= 0 && i < siblings.size(); i += backward ? 1 : -1) {
			WorkflowElement sibling = siblings.get(i);
			if (sibling.getState().compareTo(PlanningState.PLANNED) >= 0) {
				anchor = backward ? start(sibling) : end(sibling);
				break;
			}
		}
		return backward ? new TimeInterval(Long.MIN_VALUE, anchor) : new TimeInterval(anchor, Long.MAX_VALUE);
	}

	private static long start(WorkflowElement element) {
		return element instanceof Task ? ((Task) element).getStart()
				: ((Workflow) element).getStart();
	}

	private static long end(WorkflowElement element) {
		return element instanceof Task ? ((Task) element).getEnd()
				: ((Workflow) element).getEnd();
	}
}
