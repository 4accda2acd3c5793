/*
 * Contract for order cost policies: getCosts returns contributions keyed by id, and POLICY_KEY
 * equals the type string the abstract base reports.
 */
package com.brimerel.aps.policy.costcalculation;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.policy.Policy;

import java.util.Map;

public interface OrderCostCalculationPolicy extends Policy {
	static final String POLICY_KEY = "OrderCostCalculationPolicy";

	Map<String, DefaultCostContribution> getCosts(Order order);
}
