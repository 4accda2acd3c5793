/*
 * Reschedules each listed workflow in the time direction held by that workflow's own "direction"
 * objective. One command per order id is added to a single transaction, so workflows in one call
 * can get different directions. The whole transaction is committed once, and the result is built
 * from it.
 */
package com.brimerel.aps.service;

import com.brimerel.aps.command.RescheduleWorkflowCommand;
import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.service.ServiceArgument;
import com.rsp.core.base.service.ServiceResult;
import com.rsp.core.base.transaction.RSPTransaction;

/**
 * This service reschedules the given workflow in the direction it is configured in the "direction" objective.
 */
public class RescheduleWorkflowService extends AbstractRescheduleWorkflowService {
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument arg)  {
		Argument arguments = (Argument)arg;
		RSPTransaction transaction = BrimerelAgent.getTransaction(this);

		for (String orderId : arguments.orderIds) {
			Workflow workflow = (Workflow)RSPContainerHelper.getWorkflowMap(true).getEntryBy(orderId);
			// The objective is cast to StringParameter and its value is passed on unchanged; for
			// example, a workflow whose objective holds "backward" is rescheduled backward.
			String direction = ((StringParameter)workflow.getObjectiveBy("direction")).getValue();
			RescheduleWorkflowCommand command = new RescheduleWorkflowCommand();
			command.setTimeDirection(direction);
			command.setWorkflow(workflow);
			transaction.addCommand(command);
		}

		// A single commit puts every workflow's change into one transaction.
		transaction.commit();

		return buildServiceResult(transaction);
	}
}
