/*
 * Runs detach on each task in a workflow's flattened task list. Where a resource comes back, the
 * task's activity is removed, the task returns to PLANNING, its parent's state is refreshed and
 * the resource's PlanningPolicy is asked to unplan it. The workflow and every collected resource
 * are then updated in the transaction's filter. A null workflow makes doCommand return at once,
 * and undo only logs a warning.
 */
package com.brimerel.aps.command;

import com.rsp.core.base.command.SetStateCommand;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.transaction.TransactionThreadLocal;
import com.rsp.core.planning.policy.PlanningPolicy;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DetachWorkflowCommand extends SetStateCommand {
	
	protected Workflow workflow;
	
	protected Set<Resource> involvedResources = new HashSet<Resource>();
	

	@Override
	public void doCommand() {
		if (this.workflow == null) {
			return;
		}
		
		checkOrderProcessingState(workflow.getId());
		
		
		lockObject(workflow);
				
		List<Task> tasks = workflow.getElementsFlatList();
		for(Task task : tasks) {
			Resource resource = detach(task); 
			// Tasks that detach maps to no resource keep their activity and state.
			if (resource == null) {
				continue;
			}
			
			involvedResources.add(resource);
			

			removeActivity(task, true);
			task.setState(PlanningState.PLANNING);
			this.updateState(task.getParent(), true);
			// Errors are logged per task, so the loop and the final filter updates still run.
			try {
				((PlanningPolicy)resource.getPolicyBy("PlanningPolicy")).unplan(task);
			}
			catch(Exception e) {
				logger.error(e, e);
			}
			
		}
		
		TransactionThreadLocal.getTransaction().getFilter().update(workflow);
		for(Resource res : involvedResources) {
			TransactionThreadLocal.getTransaction().getFilter().update(res);
		}
				
		
	}

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	public Set<Resource> getInvolvedResources() {
		return involvedResources;
	}

	@Override
	public void undo() {
		logger.warn("this command cannot be undone without breaking the data consistency!");
	}

}
