/*
 * Scores a planned order by how early its workflow finishes before the order's date, as a yield
 * percentage that decays with the number of days. getCosts finds the order's workflow by the order
 * id and measures the days from the workflow end to the order date. It then computes the yield
 * from the order's "yield" parameter. As a side effect, it copies the result, the order type and
 * the hangar resource onto the workflow's "aircraft" task. validate ensures that the "yield"
 * parameter exists on the order.
 */
package com.brimerel.aps.policy.costcalculation;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.StringParameter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 Policy to calculate the yield of an order from the days between its workflow end and its date.
 */

public class YieldForOrder extends AbstractOrderCostCalculation
{
	private static final long	serialVersionUID	= 1L;

	/** {@inheritDoc} */
	@Override
	public Map<String, DefaultCostContribution> getCosts(Order order)
	{
		//policy should only be used for planned orders		
		if(order.getState().compareTo(PlanningState.PLANNED)<0)
			return Collections.emptyMap();

		// The order date serves as the deadline; the workflow end is compared with it.
		long deadline = order.getDate(); 
		// The workflow is looked up in the workflow map under the order's id, so the two must
		// share an id.
		Workflow workflow = (Workflow) RSPContainerHelper.getWorkflowMap(true).getEntryBy(order.getId());
		long end = workflow.getEnd();
		
		// A workflow that ends after the order date gives an empty map; a workflow ending exactly
		// on the date scores zero days.
		if(deadline >= end)
		{	
			long diff = deadline - end;
			// The difference is divided by the milliseconds in a day, and integer division drops
			// partial days, so 36 hours count as 1 day.
			long delayDays = diff / (24*60*60*1000);
			
			HashMap<String, DefaultCostContribution> map = new HashMap<String, DefaultCostContribution>(2);								
			// The yield is read from the order's parameters, where validate checks it. A missing
			// parameter returns an empty map rather than failing.
			FloatParameter yieldParam = (FloatParameter)order.getParameterBy("yield");
			
			if(yieldParam!=null)
			{
				// The yield is 100·exp(−days/yield). Three days with a yield parameter of 10 give
				// 100·exp(−0.3), which is about 74.08.
				double value = 100f * Math.exp(-delayDays/yieldParam.getValue());
				BigDecimal bigDecimal = new BigDecimal(value);
				double roundedValue = bigDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();
						
				// The key is the text "Yield (%)" followed by the order id, so each order has one
				// yield entry.
				DefaultCostContribution yieldContribution = new DefaultCostContribution(
						"Yield (%)" + order.getId(), "Back shift of order: " + order.getName()
						, "Yield in %", roundedValue, order.getLocator());			
				map.put(yieldContribution.getId(), yieldContribution);
				
				//Writing yield value to aircraft
				String hangarResId = ((Task)workflow.getElementBy("hangar")).getResourceId();
				Task aircraftTask = (Task)workflow.getElementBy("aircraft");			
				aircraftTask.addParameter(new FloatParameter( "Yield", "Yield", roundedValue));
				aircraftTask.addParameter(new StringParameter( "Check", "Check", order.getType()));
				aircraftTask.addParameter(new StringParameter( "Hangar", "Hangar", hangarResId));
			}
			return map;
		}
		return Collections.emptyMap();
	}

	public void validate(IPolicyContainer policyContainer)
	{
		boolean isOrder = policyContainer instanceof Order;
		if(!isOrder)
		{
			String message = this.getClass().getSimpleName()+" can be configured on Order objects only.";
			RSPException e = new RSPException(message,"rsp.message");
			e.addProperty("message", message);
			throw e;
		}
		Order order = (Order)policyContainer;
		FloatParameter yieldParam = 
				(FloatParameter)order.getParameterBy("yield");
		// getCosts reads this parameter from the same place, so a container that passes this check
		// has the value getCosts uses.
		if(yieldParam == null)
		{
			String msg = "Parameter with id yield not found on Order "+order.getLocator();
			RSPException e = new RSPException(msg,"datamodel.secondaryElementNotFound");
			e.addProperty("element", "Parameter");
			e.addProperty("id", "yield");
			e.addProperty("parent", Order.class.getSimpleName());
			e.addProperty("parentId", order.getLocator().toString());
			logger.error(e, e);
			throw e;
		}
	}
}
