// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.policy.priority;

import com.rsp.core.base.model.PolicyContainer;
import com.rsp.core.base.policy.Policy;

import org.apache.log4j.Logger;

/**
 * Ranks orders: the higher the priority, the earlier the order is planned.
 */
public abstract class AbstractPriorityPolicy implements Policy {

	protected static Logger logger = Logger.getLogger(AbstractPriorityPolicy.class);

	public abstract double getPriority(PolicyContainer container);

	public String getName() {
		return getClass().getName();
	}

	public String getType() {
		return "PriorityPolicy";
	}

	public boolean verify() {
		return true;
	}
}
