package com.brimerel.aps.policy.costcalculation;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.policy.Policy;

import java.util.Map;

/**
 * Calculation of costs for a resource.<br/> 
 * This policy should be used to add an own resourcecost calculation. 
 * 
 */
public interface ResourceCostCalculationPolicy extends Policy
{
	/** Key for the ResourceCostCalculationPolicy object */
	public static final String POLICY_KEY = "ResourceCostCalculationPolicy";

	/**
	 * should return a Map of CostFactors for a given resource.
	 * 
	 * @param resource 
	 * @return a Map of CostFactors for a given resource
	 */
	public Map<String, DefaultCostContribution> getCosts(Resource resource);	
}
