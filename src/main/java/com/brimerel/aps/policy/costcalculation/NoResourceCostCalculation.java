/*
 * A resource cost policy with no costs: getCosts always returns an immutable empty map. validate
 * throws an RSPException with key rsp.message and a message property when the policy is configured
 * on anything but a Resource.
 */
package com.brimerel.aps.policy.costcalculation;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.base.model.Resource;

import java.util.Collections;
import java.util.Map;

public class NoResourceCostCalculation extends AbstractResourceCostCalculation {
	private static final long serialVersionUID = 1L;

	public Map<String, DefaultCostContribution> getCosts(Resource resource) {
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
