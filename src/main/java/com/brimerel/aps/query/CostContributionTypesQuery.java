package com.brimerel.aps.query;

import com.brimerel.aps.handler.CostCalculationHandler;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.query.AbstractRSPQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CostContributionTypesQuery extends AbstractRSPQuery<String>
{

	/**
	 * standard version
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @return a list of all types that are in sight of the agent
	 *
	 * @see com.rsp.core.base.query.QueryI#doQuery()
	 */
	public List<String> doQuery()
	{
		// The handler is requested with true, so absence is not handled as null here, unlike in
		// the navigators.
		Collection<String> cType = ((CostCalculationHandler)RSPContainerHelper.getComponent("CostCalculationHandler", true)).getTypes();
		// Copied into a new list because the query contract returns a List.
		List<String> lstTypes = new ArrayList<String>(cType);
		
		
		return lstTypes;
	}

}
