package com.brimerel.aps.service;

import com.brimerel.aps.command.DetachWorkflowCommand;
import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.constants.ProcessingState;
import com.rsp.core.base.service.AbstractService;
import com.rsp.core.base.service.ServiceArgument;
import com.rsp.core.base.service.ServiceResult;
import com.rsp.core.base.service.SimpleServiceResult;
import com.rsp.core.base.transaction.RSPTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Service that detaches the workflows of a collection of orders.
 */
public class DetachWorkflowCollectionService extends AbstractService
{
	/** Standardversion ID. */
	private static final long	serialVersionUID	= 1L;

	/**
	 * @see com.rsp.core.base.service.AbstractService#getArgumentInstance()
	 */
	@Override
	public Argument getArgumentInstance()
	{
		return new Argument();
	}

	/**
	 * Iterates over the passed argument's <code>ids</code> and maps them to their orders and workflows. Then
	 * a <code>DetachWorkflowCommand</code> is created for each Workflow and added to the transaction, which
	 * is committed afterwards.
	 * 
	 * @return A successful service result.
	 * @see com.rsp.core.base.service.AbstractService#doService(com.rsp.core.base.service.ServiceArgument)
	 */
	public ServiceResult doService(final ServiceArgument arg_)
	{
		Argument arg = (Argument) arg_;
		ElementMap workflows = RSPContainerHelper.getWorkflowMap(true);
		ElementMap orders = RSPContainerHelper.getOrderMap(true);
		RSPTransaction trans = BrimerelAgent.getTransaction(this);

		// Every id must name an existing order and workflow; an unknown id fails with a null
		// dereference.
		for (String id : arg.ids)
		{
			Workflow wf;
			Order order = (Order) orders.getEntryBy(id);
			PlanningState state = order.getState();

			// Orders beyond PLANNED are refused, and the exception aborts the whole service before
			// commit, so no command is applied.
			if (state.compareTo(PlanningState.PLANNED) > 0)
			{
				String msg = "Order " + id + " is in state " + state + " and cannot be cleared.";
				RSPException exc = new RSPException(msg, "rsp.order.notClearableByState");
				exc.addProperty("id", id);
				exc.addProperty("state", state.toString());
				throw exc;
			}

			wf = (Workflow) workflows.getEntryBy(id);
			// Only OPEN orders get a command; any other processing state aborts the whole batch.
			if (order.getProcessingState() == ProcessingState.OPEN)
			{
				DetachWorkflowCommand command = new DetachWorkflowCommand();
				command.setWorkflow(wf);
				trans.addCommand(command);
			}
			else // order is not open
			{
				RSPException exc = new RSPException(
							"The operation $operation cannot be performed on object $object , since the $lockObject is in processing state $state . ",
							"rsp.forbiddenByProcessingState");
				exc.addProperty("operation", "ClearWorkflow");
				exc.addProperty("object", wf.getLocator().toString());
				exc.addProperty("lockObject", order.getLocator().toString());
				exc.addProperty("state", order.getProcessingState().toString());
				throw exc;
			}
		}

		// All commands are committed together only after every id has passed its checks.
		trans.commit();
		return new SimpleServiceResult(1);
	}

	/**
	 * Argument for the service.
	 */
	public class Argument implements ServiceArgument
	{

		/** Standardversion ID. */
		private static final long	serialVersionUID	= 1L;

		/** list of order ids to be processed. */
		public List<String>			ids					= new ArrayList<String>();

	}
}
