package com.brimerel.aps.service;

import com.brimerel.aps.command.PlanOrderASAPCommand;
import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.service.ServiceArgument;
import com.rsp.core.base.service.ServiceResult;
import com.rsp.core.base.service.SimpleServiceResult;
import com.rsp.core.base.transaction.RSPTransaction;
import com.rsp.core.planning.service.PlanOrderListService;

import java.util.List;

/**
 * This service plans orders ASAP.
 */
public class PlanOrdersASAPService extends PlanOrderListService
{
	/** Standardversion ID. */
	private static final long	serialVersionUID	= 1L;

	/**
	 * Creates a PlanOrderASAPCommand for each order id supplied and executes it on a transaction before
	 * committing it.
	 * 
	 * @see com.rsp.core.base.service.Service#doService(com.rsp.core.base.service.ServiceArgument)
	 */
	public ServiceResult doService(final ServiceArgument argument_)
	{
		/*
		 * [1. begin transaction, 2. for each order id that is not a template add a PlanOrderASAPCommand
		 * 3. commit transaction]
		 */
		Argument arg = (Argument) argument_;
		ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
		RSPTransaction trans = BrimerelAgent.getTransaction(this);
		PlanOrderASAPCommand orderCom;
		Order order;
		// Intrinsic updates are suppressed while the batch of commands is built and committed.
		trans.setSuppressIntrinsicUpdates(true);

		// Taken once, so every order in this batch is planned from the same start time.
		long startDate = System.currentTimeMillis();

		for (String orderId : (List<String>) (List) arg.idList)
		{
			order = (Order) orderMap.getEntryBy(orderId);
			// Templates are never planned; breakOnError decides whether one aborts the batch or is
			// skipped with a warning.
			if (order.getType().equals("Template"))
			{
				String message = "The order ".concat(orderId).concat(" is a Template and may not be planned!");
				if (arg.breakOnError)
				{
					throw new RSPException(message, "rsp.message", "message", message);
				}
				else
				{
					logger.warn(message);
					continue;
				}
			}
			orderCom = new PlanOrderASAPCommand();
			orderCom.setOrder(order);
			// The same flag controls whether an individual planning failure throws.
			orderCom.setExceptionOnError(arg.breakOnError);
			orderCom.setStartDate(startDate);
			trans.addCommand(orderCom);
		}
		trans.commit();
		return new SimpleServiceResult(1);
	}
}
