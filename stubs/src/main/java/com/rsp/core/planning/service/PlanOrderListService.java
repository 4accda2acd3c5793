// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.service;

import com.rsp.core.base.service.AbstractService;
import com.rsp.core.base.service.ServiceArgument;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the services that plan a list of orders.
 */
public abstract class PlanOrderListService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		public List<String> idList = new ArrayList<String>();

		public boolean breakOnError;
	}
}
