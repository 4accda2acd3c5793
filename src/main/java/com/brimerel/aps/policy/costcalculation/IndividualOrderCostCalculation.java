/*
 * Computes one cost figure for each planned order by looking up the workflow under the order's id
 * and summing task costs over its flat element list. Consume and Produce tasks cost a unit price
 * from their resource times the task's quantity objective. Use tasks also multiply by the duration
 * objective in whole hours. Other task types, and tasks whose resource lacks the price parameter,
 * add nothing. Orders not yet planned get an empty map.
 */
package com.brimerel.aps.policy.costcalculation;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.base.model.parameter.FloatParameter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IndividualOrderCostCalculation sums up the consume, produce and use
 * costs of all tasks of the order's workflow.
 */
public class IndividualOrderCostCalculation extends AbstractOrderCostCalculation {

	private static final long serialVersionUID = 1L;

	public static final String COST_TYPE = "OrderCost_";
	
	/** Parameters on the task's resource holding the unit costs per task type */
	public static final String PARAMETER_PRODUCE_COST = "produceCost";

	public static final String PARAMETER_CONSUME_COST = "consumeCost";

	public static final String PARAMETER_USE_COST = "useCost";

	public Map<String, DefaultCostContribution> getCosts(Order order) {

		if (order.getState().compareTo(PlanningState.PLANNED) >= 0) {

			double totalCosts = 0.0;
			
			String workflowId = order.getId();
			Workflow workflow = (Workflow) RSPContainerHelper.getWorkflowMap(true).
					getEntryBy(workflowId);
			// The unchecked cast through the raw List means a flat element that is not a Task
			// throws ClassCastException inside the loop.
			for (Task t : (List<Task>) (List) workflow.getElementsFlatList()) {
				String taskType = t.getType();
				// Type matching is exact and case-sensitive.
				if (taskType.equals("Consume")) {
					totalCosts += getConsumeCost(t);
				} else if (taskType.equals("Produce")) {
					totalCosts += getProduceCost(t);
				} else if (taskType.equals("Use")) {
					totalCosts += getUseCost(t);
				}
			}
			// The cost type embeds the order id, for example OrderCost_A1 for order A1, so each
			// order's contribution carries its own type.
			DefaultCostContribution costContribution = new DefaultCostContribution(order.getId(), 
					"Order Cost factor for order " + order.getName(), COST_TYPE + order.getId(),
					totalCosts, order.getLocator());
			Map<String, DefaultCostContribution> costContributions = new HashMap<String, DefaultCostContribution>(
					2);
			costContributions.put(costContribution.getId(), costContribution);
			return costContributions;
		} else
			return Collections.emptyMap();
	}

	private double getUseCost(Task t) {
		double usageCost = 0.0;
		FloatParameter useCostParameter = (FloatParameter) t.getResource().
				getParameterBy(IndividualOrderCostCalculation.PARAMETER_USE_COST);
		if (useCostParameter != null) {
			// Example: useCost 10, a duration of 2.5 h and quantity 3 give 10 * 2 * 3 = 60,
			// because the hours are truncated.
			usageCost = useCostParameter.getValue() * getDurationInHours(t) * getQuantity(t);
		}
		return usageCost;
	}

	private double getProduceCost(Task t) {
		double producedCost = 0.0;
		FloatParameter producedCostParameter = 
				(FloatParameter) t.getResource().getParameterBy(
						IndividualOrderCostCalculation.PARAMETER_PRODUCE_COST);
		if (producedCostParameter != null) {
			producedCost = producedCostParameter.getValue() * getQuantity(t);
		}
		return producedCost;
	}

	private double getConsumeCost(Task t) {
		double consumedCost = 0.0;
		FloatParameter consumedCostParameter = 
				(FloatParameter) t.getResource().getParameterBy(
						IndividualOrderCostCalculation.PARAMETER_CONSUME_COST);

		if (consumedCostParameter != null) {
			consumedCost = consumedCostParameter.getValue() * getQuantity(t);
		}
		return consumedCost;
	}

	private double getQuantity(Task t) {
		double qty = 0.0;
		FloatParameter qtyParameter = 
				(FloatParameter) t.getObjectives().getParameterBy("quantity");
		// A missing quantity objective gives 0, which zeroes that task's cost in all three cost
		// formulas.
		if (qtyParameter != null) {
			qty = qtyParameter.getValue();
		}
		return qty;
	}

	/**
	 * Integer division truncates, so 5,400,000 ms (1.5 h) gives 1 and any duration under an hour
	 * gives 0.
	 */
	private long getDurationInHours(Task t) {
		long duration = 0;
		DurationParameter durationParameter = (DurationParameter) t.getObjectives()
				.getParameterBy("duration");
		if (durationParameter != null) {
			duration = durationParameter.getValue();
		}
		// duration is given in milliseconds
		return duration / 3600000;
	}

	/**
	 * Accepts any container without checks.
	 */
	public void validate(IPolicyContainer container) {
	}

}
