/*
 * Base for order cost policies: the name is the concrete subclass's full class name, the type is a
 * fixed string, and verify always returns true.
 */
package com.brimerel.aps.policy.costcalculation;

import org.apache.log4j.Logger;

public abstract class AbstractOrderCostCalculation implements
		OrderCostCalculationPolicy {

	private static final long serialVersionUID = 1L;
	protected static Logger logger = Logger
			.getLogger(AbstractOrderCostCalculation.class);

	public String getName() {
		return getClass().getName();
	}

	public String getType() {
		return "OrderCostCalculationPolicy";
	}

	public boolean verify() {
		return true;
	}
}
