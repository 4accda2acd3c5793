/*
 * Removes a task and its optional sub workflow from the workflow that holds it, with the owning
 * workflow unplanned before the removal and planned again after it. The owning workflow is found
 * in the workflow map by the task's order net id, and all steps run while that workflow's lock is
 * held. The steps run in a fixed order: commit an unplan transaction, then remove the elements
 * directly on the model, then commit a second transaction that plans the workflow again.
 */
package com.brimerel.aps.service;

import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.IAgentObject;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.service.AbstractService;
import com.rsp.core.base.service.ServiceArgument;
import com.rsp.core.base.service.ServiceResult;
import com.rsp.core.base.service.SimpleServiceResult;
import com.rsp.core.base.transaction.RSPTransaction;
import com.rsp.core.helper.Locator;
import com.rsp.core.planning.command.PlanWorkflowCommand;
import com.rsp.core.planning.command.UnplanWorkflowCommand;

/**
 * Removes the task given by masterTaskLocator (and its sub workflow, if any) from its workflow.
 * The owning workflow is unplanned before the removal and planned again afterwards.
 * The service has the following parameters:
 * - masterTaskLocator: the locator of the task to be removed
 *
 */
public class RemoveRemoteTaskService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument arg)  {
		Argument arguments = (Argument)arg;

		// The map is fetched before the task lookup, so it is fetched even when the lookup fails.
		ElementMap workflows = RSPContainerHelper.getWorkflowMap(true);

		IAgentObject agentObject = BrimerelAgent.getAgentObject(new Locator(arguments.masterTaskLocator));
		if (!(agentObject instanceof Task)) {
			String message = "The slaveTaskLocator did not evaluate to a Task object: " + arguments.masterTaskLocator;
			throw new RSPException(message,"rsp.message","message",message);
		}

		Task task = (Task)agentObject;
		// The lock, the unplan and the plan all act on this workflow, found by order net id, while
		// the elements are removed from task.getParent() below.
		Workflow wf = (Workflow)workflows.getEntryBy(task.getOrderNetId());
		if (wf.getLock().tryLock()) {
			try {
				//update transaction
				RSPTransaction transaction = BrimerelAgent.getTransaction(this);
				UnplanWorkflowCommand command = new UnplanWorkflowCommand();
				command.setWorkflow(wf);
				transaction.addCommand(command);
				// This commit runs before any element is removed, so the workflow is already
				// unplanned when the task leaves it.
				transaction.commit();
				Workflow slaveWf = task.getParent();
				// For example, a task with id "T7" looks for an element "T7_subWorkflow", which is
				// removed only if the parent holds it.
				String subWorkflowId = task.getId()+"_subWorkflow";
				if (slaveWf.getElementBy(subWorkflowId)!=null) slaveWf.removeElement(slaveWf.getElementBy(subWorkflowId));
				slaveWf.removeElement(task);

				// A new transaction is fetched for the replanning, separate from the one already
				// committed.
				RSPTransaction transaction2 = BrimerelAgent.getTransaction(this);
				PlanWorkflowCommand command2 = new PlanWorkflowCommand();
				command2.setWorkflow(wf);
				transaction2.addCommand(command2);
				transaction2.commit();
			} finally {
				// Unlocking in finally frees the workflow lock even when either commit throws.
				wf.getLock().unlock();
			}
		}
		return new SimpleServiceResult(1);
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		/**
		 * Passed as a plain string and wrapped in a Locator at lookup time.
		 */
		public String masterTaskLocator;
	}
	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
}
