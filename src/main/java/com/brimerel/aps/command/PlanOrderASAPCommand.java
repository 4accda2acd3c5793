/*
 * Plans an order forward from a caller-supplied start date. It refuses to run without a date and
 * skips orders that already have a workflow; otherwise it creates the workflow from the named
 * script, puts the start date on it, sets its direction objective to forward and runs
 * PlanWorkflowCommand. The result is 1 on success or when a workflow already exists, -1 when
 * creation fails, and 0 when planning throws or placement fails, after undoing the command. With
 * exceptionOnError set, failures are thrown instead, and commandState records how far the steps
 * got.
 */
package com.brimerel.aps.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.SetParameterCommand;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.Script;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.transaction.TransactionThreadLocal;
import com.rsp.core.planning.command.CreateWorkflowCommand;
import com.rsp.core.planning.command.PlanOrderCommand;
import com.rsp.core.planning.command.PlanWorkflowCommand;
import com.rsp.core.planning.policy.PlacementResult;

public class PlanOrderASAPCommand extends PlanOrderCommand {
	
	/**
	 * Null until setStartDate is called; planOrder throws before touching anything while it is
	 * still null.
	 */
	protected Long startDate;
	
	protected int planOrder(String scriptId) {
		int rc = 1;

		if(startDate == null) {
			throw new RSPException("strat date is null", "rsp.message").addProperty("message", "The start date is not set");
		}
		
		ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
		// Workflows are keyed by the order's id, so an existing entry means the order was already
		// turned into one; it is logged and reported with 1, the same value as a successful plan.
		Workflow other = (Workflow) workflowMap.getEntryBy(order.getId());
		if(other != null) {
			logger.warn("Cannot create a workflow with id " + order.getId() + ". A workflow with same id already exist with state " + other.getState() + "!");
			return 1;
			
		}
		
		// get the script 
		ElementMap scriptMap = RSPContainerHelper.getScriptMap(true);
		Script script = (Script) scriptMap.getEntryBy(scriptId);
		
		// create the workflow command
		this.createWorkflowCommand = new CreateWorkflowCommand();
		this.createWorkflowCommand.setOrder(order);
		this.createWorkflowCommand.setScript(script);
		try {
			this.createWorkflowCommand.doCommand();
		}
		catch(RSPException e) {
			if(this.exceptionOnError) {
				throw e;
			}
			else {
				logger.error(e, e);
				return -1;
			}
		}
		
		
		// Looked up again under the order's id after creation, because the creation command is not
		// asked for the workflow directly.
		Workflow workflow = (Workflow) workflowMap.getEntryBy(order.getId());
		this.commandState = CommandState.workflowCreated;
		
		lockObject(workflow);
		
		// set the start date
		workflow.setDate(startDate);
		
		// forward
		SetParameterCommand directionCommand = new SetParameterCommand();
		// Writing forward into the objectives' direction parameter makes planning start from the
		// date set just above.
		directionCommand.setElement(workflow.getObjectives());
		directionCommand.setParameterId("direction");
		directionCommand.setParameterValue("forward");
		directionCommand.doCommand();
		
		// plan
		this.planWorkflowCommand = new PlanWorkflowCommand();
		this.planWorkflowCommand.setWorkflow(workflow);
		this.planWorkflowCommand.setExceptionOnPlanningFailure(this.exceptionOnError);

		try {
			this.planWorkflowCommand.doCommand();
			
			// The order is pushed to the transaction filter only when planning did not throw.
			TransactionThreadLocal.getTransaction().getFilter().update(this.order);
		
		}
		catch(RSPException e) {
			// Without exceptionOnError, a failure undoes the command and returns 0.
			this.commandState = CommandState.planningFailed;
			if(this.exceptionOnError) {
				throw new RSPException("$exception exception occurred in class $className", "rsp.message.exceptionOccurred", 
											"exception", "RSPException", "className", getClass().getSimpleName(), e);
			}
			else {
				this.undo();
				logger.warn(e, e);
				return 0;
			}
		}
		catch(Exception e) {
			// Any other exception gets the same handling as RSPException: it is wrapped and
			// rethrown, or the command is undone and 0 is returned.
			this.commandState = CommandState.planningFailed;
			if(this.exceptionOnError) {
				throw new RSPException("$exception exception occurred in class $className", "rsp.message.exceptionOccurred", 
											"exception", "RSPException", "className", getClass().getSimpleName(), e);
			}
			else {
				this.undo();
				logger.warn(e, e);
				return 0;
			}
		}
		this.commandState = CommandState.workflowPlanned;
		
		
		if (!this.exceptionOnError) {
			// Only checked without exceptionOnError, since otherwise the planning command was told
			// to throw on planning failure and that case was handled above.
			PlacementResult placeRes = this.planWorkflowCommand.getPlacementResult();
			// status 2 marks a failed placement
			if (placeRes != null && placeRes.getStatus() == 2) {
				this.undo();
				rc = 0;
			}
		}
		
		
		return rc;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

}
