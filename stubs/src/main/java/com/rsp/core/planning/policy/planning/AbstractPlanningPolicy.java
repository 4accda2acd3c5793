// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.policy.planning;

import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.planning.policy.PlanningPolicy;

import org.apache.log4j.Logger;

public abstract class AbstractPlanningPolicy implements PlanningPolicy {

	protected static Logger logger = Logger.getLogger(AbstractPlanningPolicy.class);

	public String getName() {
		return getClass().getName();
	}

	public String getType() {
		return "PlanningPolicy";
	}

	public boolean verify() {
		return true;
	}

	public void validate(IPolicyContainer container) {
	}
}
