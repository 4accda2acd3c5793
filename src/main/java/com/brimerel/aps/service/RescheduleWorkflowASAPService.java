/*
 * Sets each listed workflow to be rescheduled in the "forward" time direction. One
 * RescheduleWorkflowCommand per order id is added to a single transaction, which is committed
 * once. The result comes from buildServiceResult, built from that committed transaction.
 */
package com.brimerel.aps.service;

import com.brimerel.aps.command.RescheduleWorkflowCommand;
import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.service.ServiceArgument;
import com.rsp.core.base.service.ServiceResult;
import com.rsp.core.base.transaction.RSPTransaction;

/**
 * This service changes the time direction of the given workflow to "forward".
 */
public class RescheduleWorkflowASAPService extends AbstractRescheduleWorkflowService {
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument arg)  {
		Argument arguments = (Argument)arg;
		RSPTransaction transaction = BrimerelAgent.getTransaction(this);

		// Each order id is looked up in the workflow map and gets its own command; an empty list
		// commits a transaction that holds no commands.
		for (String orderId : arguments.orderIds) {
			Workflow workflow = (Workflow)RSPContainerHelper.getWorkflowMap(true).getEntryBy(orderId);
			RescheduleWorkflowCommand command = new RescheduleWorkflowCommand();
			command.setTimeDirection("forward");
			command.setWorkflow(workflow);
			transaction.addCommand(command);
		}

		// A single commit puts every workflow's change into one transaction.
		transaction.commit();

		return buildServiceResult(transaction);
	}
}
