package com.brimerel.aps.policy.costcalculation;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.policy.Policy;

import java.util.Map;

/**
 * Calculation of costs at TaskLevel.<br/> 
 * 
 */
public interface TaskCostCalculationPolicy extends Policy
{
	/** Key for TaskCostCalculationPolicy objects */
	public static final String POLICY_KEY = "TaskCostCalculationPolicy";

	/**
	 * Should return a Map of target Costfactors of the task for the given resource.
	 * @param resource resource created for the task
	 * @param task task created for the given resource
	 * @return a Map of Costfactors for the given task and resource. 
	 */
	public Map<String, DefaultCostContribution> getTargetTaskCosts(Resource resource, Task task);
	
	/**
	 * Should return a Map of actual Costfactors of the task for the given resource.
	 * @param resource resource created for the task
	 * @param task task created for the given resource
	 * @return a Map of Costfactors for the given task and resource. 
	 */
	public Map<String, DefaultCostContribution> getActualTaskCosts(Resource resource, Task task);
}
