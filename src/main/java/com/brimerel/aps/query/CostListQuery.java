/*
 * Fills a caller-supplied parameter bag with cost totals from the CostCalculationHandler component
 * and returns that same bag as the only element of a list. Each parameter except "total" is read
 * by its id as a cost type and set to the handler's total for that type. The "total" parameter,
 * when present, gets the overall cost. The bag is changed in place, so the caller's object also
 * holds the new values.
 */
package com.brimerel.aps.query;

import com.brimerel.aps.handler.CostCalculationHandler;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.Parameter;
import com.rsp.core.base.query.AbstractRSPQuery;

import java.util.ArrayList;
import java.util.List;

public class CostListQuery extends AbstractRSPQuery<ParameterBag>
{

	/**
	 * Key of the Total Parameter
	 */
	public static final String	KEY_TOTAL			= "total";
	/**
	 * Standardversion ID.
	 */
	private static final long	serialVersionUID	= 1L;
	private final ParameterBag	bag;

	/**
	 * Constructor
	 * 
	 */
	public CostListQuery(ParameterBag bag_)
	{
		super();
		bag = bag_;
	}

	/**
	 * 
	 * @see com.rsp.core.base.query.QueryI#doQuery()
	 */
	public List<ParameterBag> doQuery()
	{
		CostCalculationHandler costHandler = (CostCalculationHandler) RSPContainerHelper.getComponent(
					"CostCalculationHandler", true);
		// Every parameter other than "total" is cast to FloatParameter, so the bag must hold only
		// float parameters.
		for (Parameter param : (List<Parameter>) (List) bag.getParameterAsList())
		{
			if (param.getId().equals(KEY_TOTAL))
			{
				continue;
			}

			double costValue = costHandler.getTotalByType(param.getId());

			((FloatParameter) param).setValue(costValue);
		}
		FloatParameter total = (FloatParameter) bag.getParameterBy(KEY_TOTAL);
		// A bag without a "total" entry is accepted, and then only the per-type values are set.
		if (total != null)
		{
			total.setValue(costHandler.getTotalCost());
		}

		List<ParameterBag> retList = new ArrayList<ParameterBag>(1);
		retList.add(bag);

		return retList;
	}

}
