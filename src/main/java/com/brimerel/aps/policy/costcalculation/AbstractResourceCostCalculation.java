/*
 * Base for resource cost policies: the name is the runtime subclass's full class name, the type is
 * a fixed string, and verify always returns true.
 */
package com.brimerel.aps.policy.costcalculation;

import org.apache.log4j.Logger;

public abstract class AbstractResourceCostCalculation implements
		ResourceCostCalculationPolicy {

	private static final long serialVersionUID = 1L;
	protected static Logger logger = Logger
			.getLogger(AbstractResourceCostCalculation.class);

	public String getName() {
		return getClass().getName();
	}

	public String getType() {
		return "ResourceCostCalculationPolicy";
	}

	public boolean verify() {
		return true;
	}
}
