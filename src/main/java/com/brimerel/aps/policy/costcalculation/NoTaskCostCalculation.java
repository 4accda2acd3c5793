/*
 * A task cost policy that yields no costs. Both actual and target task costs are always an
 * immutable empty map, whatever resource and task are passed. validate accepts only a Resource
 * container; otherwise it throws an RSPException with key rsp.message, carrying the same text in
 * its message property.
 */
package com.brimerel.aps.policy.costcalculation;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;

import java.util.Collections;
import java.util.Map;

public class NoTaskCostCalculation extends AbstractTaskCostCalculation {
	private static final long serialVersionUID = 1L;

	public Map<String, DefaultCostContribution> getActualTaskCosts(Resource resource, Task task) {
		return Collections.emptyMap();
	}

	public Map<String, DefaultCostContribution> getTargetTaskCosts(Resource resource, Task task) {
		return Collections.emptyMap();
	}

	public void validate(IPolicyContainer container) {
		if (!(container instanceof Resource)) {
			String msg = getClass().getSimpleName() + " con be configured on "
					+ Resource.class.getSimpleName() + " objects only.";
			RSPException ex = new RSPException(msg, "rsp.message");
			ex.addProperty("message", msg);
			throw ex;
		}
	}

}
