/*
 * Prices an order as its quantity times a unit cost, once the order has reached the planned state.
 * getCosts reads the quantity from the order's parameters and the unit cost from its management
 * data, and returns one contribution keyed by the order id. validate checks that both parameters
 * exist, so that getCosts can cast and read them without a lookup failure.
 */
package com.brimerel.aps.policy.costcalculation;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.FloatParameter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class QuantityOrderCostCalculation extends AbstractOrderCostCalculation
{
	private static final long	serialVersionUID			= 1L;

	/**
	 * Looked up on the order's management data, while the quantity below is looked up on the
	 * order's own parameters.
	 */
	public static final String	PARAMETER_UNIT_COST		= "unitOrderCost";
	public static final String	PARAMETER_QUANTITY		= "quantity";
	public static final String	COST_TYPE	= "QuantityCost";
	/**
	 * Method to do cost calculation for this order.
	 * Cost will be set according to a order quantity and a cost per quantity unit.
	 */	
	@Override
	public Map<String, DefaultCostContribution> getCosts(Order order)
	{
		// Orders whose state compares below PLANNED get an empty map; PLANNED and every later
		// state are priced.
		if(order.getState().compareTo(PlanningState.PLANNED)>=0)
		{
			FloatParameter quantity = (FloatParameter) order.getParameterBy(PARAMETER_QUANTITY);
			FloatParameter costParam = (FloatParameter) order.getManagementData().getParameterBy(PARAMETER_UNIT_COST);
			// Quantity 5 with a unit cost of 12.5 gives 62.5. No rounding or zero check is
			// applied, so a zero cost still yields an entry.
			double cost = quantity.getValue()*costParam.getValue();
			// The key is the order id, so the map never holds more than this one contribution.
			DefaultCostContribution costFactor = new DefaultCostContribution(order.getId(), "Quantity"
					+ " Cost factor for order " + order.getName(), COST_TYPE, cost, order.getLocator());
			HashMap<String, DefaultCostContribution> map = new HashMap<String, DefaultCostContribution>(2);
			map.put(costFactor.getId(), costFactor);
			return map;
		}
		return Collections.emptyMap();
	}

	/** {@inheritDoc} */
	public void validate(IPolicyContainer policyContainer)
	{
		if(!(policyContainer instanceof Order))
		{
			String message = this.getClass().getSimpleName()+" can be configured on Order objects only.";
			RSPException e = new RSPException(message,"rsp.message");
			e.addProperty("message", message);
			throw e;
		}		
		Order order = (Order) policyContainer;
		// The unit cost is checked first; if both parameters are absent, only the unit-cost error
		// is raised.
		FloatParameter costFactor = (FloatParameter) order.getManagementData().getParameterBy(PARAMETER_UNIT_COST);
		if(costFactor==null)
		{
			String msg = "Parameter with id "+PARAMETER_UNIT_COST+" not found"+" on management data of"+" Resource "
					+order.getLocator();
			RSPException e = new RSPException(msg,"datamodel.secondaryElementNotFound");
			e.addProperty("element", "Parameter");
			e.addProperty("id", PARAMETER_UNIT_COST);
			e.addProperty("parent", Order.class.getSimpleName());
			e.addProperty("parentId", order.getManagementData().getLocator().toString());
			logger.error(e, e);
			throw e;
		}
		// The quantity is checked on the order itself, matching where getCosts reads it.
		FloatParameter quantity = (FloatParameter) order.getParameterBy(PARAMETER_QUANTITY);
		if(quantity==null)
		{
			String msg = "Parameter with id "+PARAMETER_QUANTITY+" not found on objectives of"+" Order"+order.getLocator();
			RSPException e = new RSPException(msg,"datamodel.secondaryElementNotFound");
			e.addProperty("element", "Parameter");
			e.addProperty("id", PARAMETER_QUANTITY);
			e.addProperty("parent", Order.class.getSimpleName());
			e.addProperty("parentId", order.getLocator().toString());
			logger.error(e, e);
			throw e;
		}
	}
}
