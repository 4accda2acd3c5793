// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.planning.policy.PlacementPolicy;
import com.rsp.core.planning.policy.PlacementResult;
import com.rsp.core.planning.policy.PlanningPolicy;
import com.rsp.core.planning.policy.placement.DefaultPlacementResult;

import java.util.List;
import java.util.ListIterator;

/**
 * The planning engine. Forward, each element starts where the planned one before it ends (the
 * first at the workflow's date); backward, each ends where the planned one after it starts (the
 * last at the date). The engine keeps no state of its own. The boolean options of the callers
 * are taken as they come; every element is placed the same way.
 */
public class WorkflowPlanning {

	/**
	 * Places the elements not yet planned; stops at the first failed placement (status 2).
	 */
	public static PlacementResult planWorkflow(Workflow workflow, String direction, boolean option) {
		boolean backward = "backward".equals(direction);
		List<WorkflowElement> elements = workflow.getOriginalElementList();
		ListIterator<WorkflowElement> iterator = elements.listIterator(backward ? elements.size() : 0);
		while (backward ? iterator.hasPrevious() : iterator.hasNext()) {
			WorkflowElement element = backward ? iterator.previous() : iterator.next();
			if (element.getState().compareTo(PlanningState.PLANNED) >= 0) {
				continue;
			}
			TimeInterval horizon = element.getTimeRelation().getPlanningHorizon(element, direction);
			PlacementResult result = element instanceof Task
					? planTask((Task) element, horizon, iterator, true, true, direction, option)
					: planSubworkflow((Workflow) element, horizon, true, true, direction, option);
			if (result.getStatus() == 2) {
				return result;
			}
		}
		PlacementResult result = new DefaultPlacementResult(1);
		result.setStart(workflow.getStart());
		result.setEnd(workflow.getEnd());
		return result;
	}

	/**
	 * Books the task for its "duration" objective at the horizon on the resource it asks for, sets
	 * it PLANNED and hands it to that resource's planning policy.
	 */
	public static PlacementResult planTask(Task task, TimeInterval horizon, ListIterator<WorkflowElement> iterator,
			boolean option1, boolean option2, String direction, boolean option3) {
		Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy(task.getResourceId());
		if (resource == null) {
			return new DefaultPlacementResult(2,
					"Resource " + task.getResourceId() + " of task " + task.getLocator() + " does not exist");
		}
		DurationParameter duration = (DurationParameter) task.getObjectiveBy("duration");
		long length = duration == null ? task.getDuration() : duration.getValue();
		long start = "backward".equals(direction) ? horizon.getUpper() - length : horizon.getLower();
		PlacementResult result = new DefaultPlacementResult(1);
		result.setStart(start);
		result.setEnd(start + length);
		result.setQuantity(task.getQuantity());
		((PlacementPolicy) resource.getPolicyBy("PlacementPolicy")).updateStateVariables(task, resource, result);
		task.setState(PlanningState.PLANNED);
		PlanningPolicy policy = (PlanningPolicy) resource.getPolicyBy("PlanningPolicy");
		if (policy != null) {
			policy.plan(task, iterator, direction);
		}
		return result;
	}

	/**
	 * Dates the sub-workflow at its horizon and plans it.
	 */
	public static PlacementResult planSubworkflow(Workflow workflow, TimeInterval horizon, boolean option1,
			boolean option2, String direction, boolean option3) {
		workflow.setDate("backward".equals(direction) ? horizon.getUpper() : horizon.getLower());
		return planWorkflow(workflow, direction, option3);
	}
}
