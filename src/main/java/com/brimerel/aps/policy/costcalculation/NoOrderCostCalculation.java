/*
 * An order cost policy that adds nothing. getCosts always returns an immutable empty map. validate
 * rejects any container that is not an Order with an RSPException whose message property repeats
 * its text.
 */
package com.brimerel.aps.policy.costcalculation;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.base.model.Order;

import java.util.Collections;
import java.util.Map;

public class NoOrderCostCalculation extends AbstractOrderCostCalculation {
	private static final long serialVersionUID = 1L;

	public Map<String, DefaultCostContribution> getCosts(Order order) {
		return Collections.emptyMap();
	}

	public void validate(IPolicyContainer container) {
		if (!(container instanceof Order)) {
			String msg = getClass().getSimpleName() + " can be configured on "
					+ Order.class.getSimpleName() + " objects only.";
			RSPException ex = new RSPException(msg, "rsp.message");
			ex.addProperty("message", msg);
			throw ex;
		}
	}

}
