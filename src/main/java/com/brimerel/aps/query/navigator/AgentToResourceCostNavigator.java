/*
 * Returns every resource cost contribution held by the CostCalculationHandler component, which is
 * looked up by its simple class name. If no handler is found, the result is an empty list. Any
 * exception is logged and then rethrown as an RSPException.
 */
package com.brimerel.aps.query.navigator;

import com.brimerel.aps.handler.CostCalculationHandler;
import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.query.navigator.AbstractNavigator;

import java.util.ArrayList;
import java.util.List;

public class AgentToResourceCostNavigator extends AbstractNavigator<DefaultCostContribution>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Navigates from an agent to the corresponding Resource Costs.
	 * 
	 * @see com.rsp.core.base.query.navigator.AbstractNavigator#perform()
	 */
	@Override
	public List<DefaultCostContribution> perform()
	{
		List<DefaultCostContribution> list = new ArrayList<DefaultCostContribution>();
		try
		{
			CostCalculationHandler costHandler = ((CostCalculationHandler) RSPContainerHelper.getComponent(
						CostCalculationHandler.class.getSimpleName(), false));
			if (costHandler != null)
			{
				list.addAll(costHandler.getAllResourceCosts());
			}

		}
		catch (Exception exc)
		{
			logger.error(exc, exc);
			// The "parent" and "child" properties supply the values for the $parent and $child
			// placeholders in the message.
			RSPException exception = new RSPException("Exception in $parent to $child navigation. ",
						"rsp.navigation.error", exc);
			exception.addProperty("parent", "agent");
			exception.addProperty("child", "resourceCosts");
			throw exception;
		}
		return list;

	}

}
