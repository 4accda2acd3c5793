/*
 * Computes a service level penalty for an order once it is at least planned. The penalty is the
 * workflow's time beyond the order's serviceLevel, converted from milliseconds to hours, times the
 * order's penaltyCost per hour. The workflow is looked up under the order's own id, so the order
 * and its workflow must share that id. Orders that are not yet planned get an empty map.
 */
package com.brimerel.aps.policy.costcalculation;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.base.model.parameter.FloatParameter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AviationHeavyMaintenanceOrderCostCalculation extends
		QuantityOrderCostCalculation {

	private static final long serialVersionUID = 1L;

	public static final String PARAMETER_UNIT_COST = "unitOrderCost";

	public static final String PARAMETER_QUANTITY = "quantity";
	
	public static final String COST_TYPE = "neg. Revenue";

	public Map<String, DefaultCostContribution> getCosts(Order order) {

		// Only states at or after PLANNED in the enum order are costed; earlier states return an
		// immutable empty map.
		if (order.getState().compareTo(PlanningState.PLANNED) >= 0) {

			String workflowId = order.getId();

			long serviceLevel = ((DurationParameter) order.getParameterBy("serviceLevel")).getValue();
			Workflow workflow = (Workflow) RSPContainerHelper.getWorkflowMap(true).
					getEntryBy(workflowId);
			long workflowDuration = workflow.getDuration(); 
			double penaltyCost = ((FloatParameter )order.getParameterBy("penaltyCost")).getValue();
			long penaltyDuration = 0;
			// Finishing within the service level leaves the delay, and so the cost, at 0 rather
			// than negative. Example: a 30 h workflow (108,000,000 ms) against a 24 h level is a 6
			// h delay, and at 50 per hour gives 21,600,000 * 50 / 3.6E06 = 300.
			if(workflowDuration > serviceLevel)
				penaltyDuration = workflowDuration - serviceLevel;
			// penalty cost is given per hour of delay beyond the service level
			DefaultCostContribution costContribution = new DefaultCostContribution(order.getId(), 
					"Service Level Penalty Cost for order " +order.getName() , 
					"Service Penalty Cost", penaltyDuration * penaltyCost / 3.6E06,
					order.getLocator());
			// The map is keyed by the order id, so it always holds exactly one entry.
			Map<String, DefaultCostContribution> costContributions = new HashMap<String, DefaultCostContribution>(
					2);
			costContributions.put(costContribution.getId(), costContribution);
			return costContributions;
		} else
			return Collections.emptyMap();
	}
}
