/*
 * Re-plans an existing workflow in a requested direction. doCommand checks the order's processing
 * state and, for a workflow not in CREATED, resets each non-created task while saving its schedule
 * in undoDataSet. It then remembers the old direction objective, sets the workflow date and plans
 * through WorkflowPlanning. A failed placement triggers undo; otherwise the new direction is
 * stored. undo restores each saved task's start, duration and resource state variables, marks it
 * planned again and puts back the old direction. setWorkflow and setTimeDirection must be called
 * before doCommand.
 */
package com.brimerel.aps.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.SetParameterCommand;
import com.rsp.core.base.command.SetStateCommand;
import com.rsp.core.base.command.SetToCreatedCommand;
import com.rsp.core.base.command.SetToPlannedCommand;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.planning.command.WorkflowPlanning;
import com.rsp.core.planning.helper.TaskScheduleUndoData;
import com.rsp.core.planning.policy.PlacementPolicy;
import com.rsp.core.planning.policy.PlacementResult;
import com.rsp.core.planning.policy.placement.DefaultPlacementResult;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RescheduleWorkflowCommand extends SetStateCommand {

	protected Workflow workflow;

	/**
	 * Must be backward, forward or midpoint; any other value makes doCommand throw.
	 */
	protected String timeDirection;

	/**
	 * Added to the anchor date in milliseconds, the unit of both the order date and
	 * System.currentTimeMillis().
	 */
	protected long timeShift = 0;

	protected PlacementResult placementResult;

	/**
	 * Direction read before replanning, so that undo can put it back.
	 */
	protected String oldTimeDirection;

	/**
	 * Filled only by setElementsToCreated, so when the workflow was already CREATED it stays empty
	 * and undo restores only the direction.
	 */
	protected Set<TaskScheduleUndoData> undoDataSet = new HashSet<TaskScheduleUndoData>();

	@Override
	public void doCommand() {
		assert (this.timeDirection != null);

		ElementMap orderMap = RSPContainerHelper.getOrderMap(true);		
		// The order is stored under the same id as its workflow.
		Order order = (Order) orderMap.getEntryBy(workflow.getId());

		checkProcessingState(order, workflow.getId());
		
		// check the state of the workflow
		lockObject(workflow);
		// Only a workflow outside CREATED needs its tasks reset and saved before replanning.
		if (workflow.getState() != PlanningState.CREATED) {
			this.setElementsToCreated();
		}
		// get the current direction
		StringParameter dirParam = (StringParameter) this.workflow.getObjectiveBy("direction");
		this.oldTimeDirection = dirParam.getValue();


		// status 2 marks a failed placement
		if (this.timeDirection.equals("backward")) {
			// The backward anchor is the order's date plus the shift, so order date 1,000,000 with
			// shift 3,600,000 gives a workflow date of 4,600,000.
			long orderdate = order.getDate();
			workflow.setDate(orderdate + timeShift);

			this.placementResult = WorkflowPlanning.planWorkflow(workflow, "backward", true);
			if (placementResult.getStatus() == 2) {
				this.undo();
			}
		} else if (this.timeDirection.equals("forward")) {
			// Forward planning starts at the current time plus the shift.
			workflow.setDate(System.currentTimeMillis() + timeShift);
			this.placementResult = WorkflowPlanning.planWorkflow(workflow, "forward", true);
			if (placementResult.getStatus() == 2) {
				this.undo();
			}
		} else if (this.timeDirection.equals("midpoint")) {
			// Midpoint is accepted only when the stored direction is already midpoint, and the
			// workflow is then planned forward from now plus the shift.
			String directionValue = this.workflow.getObjectives().getParameterBy("direction").getValueAsString();
			if (directionValue.equals("midpoint")) {
				workflow.setDate(System.currentTimeMillis() + timeShift);
				placementResult = WorkflowPlanning.planWorkflow(workflow, "forward", true);
				if (placementResult.getStatus() == 2) {
					this.undo();
				}
			} else {
				String message = "A workflow with direction " + directionValue + " cannot be re-scheduled in direction " + this.timeDirection;
				throw new RSPException(message, "rsp.message");
			}

		} else {
			String message = "Re-schedule in direction " + this.timeDirection + " is not supported.";
			throw new RSPException(message, "datamodel.directionNotSupported");
		}
		// The new direction is written only when placement did not fail, because after a failure
		// undo has already restored the old one.
		if (placementResult.getStatus() != 2) {
			SetParameterCommand command = new SetParameterCommand();
			command.setElement(workflow.getObjectives());
			command.setParameterId("direction");
			command.setParameterValue(this.timeDirection);
			command.doCommand();

		}

	}


	public void setElementsToCreated() {
		List<Task> tasks = this.workflow.getElementsFlatList();
		for (Task task : tasks) {
			// Tasks already in CREATED have nothing to restore and are not recorded.
			if (task.getState() == PlanningState.CREATED) {
				continue;
			}

			// Taken before the reset, so undo still sees the task's start, duration and resource.
			TaskScheduleUndoData undoData = new TaskScheduleUndoData(task);

			this.undoDataSet.add(undoData);

			SetToCreatedCommand cmd = new SetToCreatedCommand();
			cmd.setTask(task);
			cmd.doCommand();
		}

	}

	@Override
	public void undo() {

		for (TaskScheduleUndoData undoData : this.undoDataSet) {
			Task task = undoData.task;

			if (logger.isDebugEnabled()) {
				logger.debug("undo changes of " + task.getLocator());
			}

			// set back to created
			if (task.getState().compareTo(PlanningState.CREATED) > 0) {
				// Runs for any state ordered after CREATED, so the task is reset before its saved
				// schedule is written back.
				SetToCreatedCommand cmd = new SetToCreatedCommand();
				cmd.setTask(task);
				cmd.doCommand();
			}
			task.setStart(undoData.start);
			task.setDuration(undoData.duration);

			// update state variables
			PlacementResult placeRes = new DefaultPlacementResult(0);
			// Rebuilt from the saved values, so start 100 with duration 20 gives end 120, and the
			// resource's PlacementPolicy updates its state variables for that interval.
			placeRes.setStart(undoData.start);
			placeRes.setEnd(undoData.start + undoData.duration);
			placeRes.setQuantity(task.getQuantity());

			// find associated resource
			String resourceId = undoData.resourceId;
			ElementMap resourceMap = RSPContainerHelper.getResourceMap(true);
			Resource resource = (Resource) resourceMap.getEntryBy(resourceId);

			// A missing resource skips both the state-variable update and the return to planned,
			// leaving that task in CREATED with its old start and duration.
			if (resource == null) {
				logger.error("Undo data contains undo for task " + task.getLocator() + " yet resource with id '"
						+ resourceId + "' does not exist!");
				continue;
			}
			PlacementPolicy placementPolicy = (PlacementPolicy) resource.getPolicyBy("PlacementPolicy");
			placementPolicy.updateStateVariables(task, resource, placeRes);

			// set back to planned state
			SetToPlannedCommand cmd = new SetToPlannedCommand();
			cmd.setTask(task);
			cmd.doCommand();

		}

		// set back the old direction
		StringParameter dirParam = (StringParameter) this.workflow.getObjectiveBy("direction");
		if (dirParam.getValue() != this.oldTimeDirection) {

			SetParameterCommand command = new SetParameterCommand();
			command.setElement(workflow.getObjectives());
			command.setParameterId("direction");
			command.setParameterValue(this.oldTimeDirection);
			command.doCommand();
		}

	}

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	public void setTimeDirection(String timeDirection) {
		this.timeDirection = timeDirection;
	}

	public void setTimeShift(long timeShift) {
		this.timeShift = timeShift;
	}

	/**
	 * Null before doCommand; afterwards holds the outcome of the last planning run, whether it
	 * failed or not.
	 */
	public PlacementResult getPlacementResult() {
		return placementResult;
	}
	public Workflow getWorkflow() {
		return workflow;
	}

}
