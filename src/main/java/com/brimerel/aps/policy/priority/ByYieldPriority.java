package com.brimerel.aps.policy.priority;

import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.PolicyContainer;
import com.rsp.core.base.model.parameter.FloatParameter;

/**
 * This priority policy first calculates the costs for an order and then subtracts them from the price of
 * an order.
 * 
 */
public class ByYieldPriority extends ByAscendingCostCalculationPolicy
{
	/**
	 * Standardversion ID.
	 */
	private static final long serialVersionUID = 1L;

	public static final String	PRICE_PARAMETER	= "priceOfOrder";

	/**
	 * The priority is the yield, that is the difference between the price of an order and its attached
	 * costs.
	 * 
	 * @see com.rsp.core.base.model.PolicyWorker#getPriority(com.rsp.core.base.model.PolicyContainer)
	 */
	@Override
	public double getPriority(final PolicyContainer container_)
	{
		Order order = (Order) container_;
		// Yield is price minus cost: a price of 1000.0 and a cost of 250.0 give 750.0. The special
		// cost values from the parent also pass through this subtraction; a Double.MAX_VALUE cost
		// gives a very negative yield.
		double priority = computeOrderTargetCost(order);
		priority = ((FloatParameter) order.getManagementData().getParameterBy(PRICE_PARAMETER)).getValue()
					- priority;
		return priority;
	}

	/**
	 * Checks, if the parameter containing the price is present. Calls the parents validate in any case.
	 * 
	 * @throws RSPException
	 *            if the parameter priceOfOrder was not found
	 * @see com.rsp.core.base.model.PolicyWorker#validate(com.rsp.core.base.model.IPolicyContainer)
	 */
	@Override
	public void validate(final IPolicyContainer container_)
	{
		// The parent check runs first, so the cast to Order below always holds.
		super.validate(container_);
		FloatParameter price = (FloatParameter) ((Order) container_).getManagementData().getParameterBy(
					PRICE_PARAMETER);
		// getPriority reads this parameter without a null check, so a missing price must be
		// rejected here.
		if (price == null)
		{
			RSPException exc = new RSPException("Parameter with id " + PRICE_PARAMETER + " is null",
						"datamodel.parameterNotFound");
			exc.addProperty("key", PRICE_PARAMETER);
			exc.addProperty("className", container_.getClass().getSimpleName());
			exc.addProperty("id", container_.getLocator().toString());
			throw exc;
		}
	}

}
