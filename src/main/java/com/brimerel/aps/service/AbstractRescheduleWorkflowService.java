package com.brimerel.aps.service;

import com.brimerel.aps.command.RescheduleWorkflowCommand;
import com.rsp.core.base.command.Command;
import com.rsp.core.base.service.AbstractService;
import com.rsp.core.base.service.ServiceArgument;
import com.rsp.core.base.service.ServiceResult;
import com.rsp.core.base.service.SimpleServiceResult;
import com.rsp.core.base.transaction.RSPTransaction;

import java.util.LinkedList;
import java.util.List;

/**
 * Base class for services that reschedule workflows.
 */
public abstract class AbstractRescheduleWorkflowService extends AbstractService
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
	 * Collects the ids of the workflows whose <code>RescheduleWorkflowCommand</code> in the transaction
	 * failed to place them.
	 * 
	 * @return A successful result if no placement failed, otherwise a failed result listing the ids of the
	 *         affected workflows.
	 */
	protected ServiceResult buildServiceResult(final RSPTransaction transaction_)
	{
		List<String> ids = new LinkedList<String>();

		// Only RescheduleWorkflowCommands are examined; other commands in the transaction do not
		// affect the result.
		for (Command com : (List<Command>) (List) transaction_.getCommands())
		{
			if (com instanceof RescheduleWorkflowCommand)
			{
				RescheduleWorkflowCommand rwCom = (RescheduleWorkflowCommand) com;
				// status 2: placement failed
				if (rwCom.getPlacementResult().getStatus() == 2)
				{
					ids.add(rwCom.getWorkflow().getId());
				}
			}
		}

		if (ids.size() == 0)
		{
			// Status 1 is success.
			return new SimpleServiceResult(1);
		}
		else
		{
			StringBuilder builder = new StringBuilder();
			int i = 0;
			// Ids are joined with ", " and no trailing separator, e.g. "W1, W2, W3".
			for (String str : ids)
			{
				i++;
				builder.append(str);
				if (i < ids.size())
				{
					builder.append(", ");
				}
			}
			// Status 2 is failure, with the affected ids as its text.
			return new SimpleServiceResult(2, builder.toString());
		}
	}

	/**
	 * Argument For Reschedule service.
	 */
	public class Argument implements ServiceArgument
	{

		/** Standardversion ID. */
		private static final long	serialVersionUID	= 1L;

		/** list of ids to be rescheduled. */
		public List<String>			orderIds;
	}
}
