/*
 * Base for task cost policies: the name comes from the runtime subclass's class, the type is a
 * fixed string, and verify always returns true.
 */
package com.brimerel.aps.policy.costcalculation;

import org.apache.log4j.Logger;

public abstract class AbstractTaskCostCalculation implements
		TaskCostCalculationPolicy {

	private static final long serialVersionUID = 1L;
	protected static Logger logger = Logger
			.getLogger(AbstractResourceCostCalculation.class);

	public String getName() {
		return getClass().getName();
	}

	public String getType() {
		return "TaskCostCalculationPolicy";
	}

	public boolean verify() {
		return true;
	}
}
