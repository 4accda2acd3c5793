/*
 * Computes the idle cost of a resource over the window set by its startTime and endTime
 * parameters. getCosts walks the Capacity state variable's value changes across that window, adds
 * up the spans during which capacity equals zero, and multiplies the total by the unitCost
 * parameter. validate checks that these parameters and the state variable exist and that start is
 * not after end. getCosts reads them without null checks, so validate is where missing data is
 * reported.
 */
package com.brimerel.aps.policy.costcalculation;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.parameter.DateParameter;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.stateVariable.FloatState;
import com.rsp.core.base.model.stateVariable.FloatValue;
import com.rsp.core.i18n.RSPMessages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdleResourceCostCalculation extends AbstractResourceCostCalculation {

	private static final long serialVersionUID = 1L;

	/** Parameter on Resource Time Interval */
	public static final String PARAMETER_START_TIME_INTERVAL = "startTime";

	public static final String PARAMETER_END_TIME_INTERVAL = "endTime";

	/** Parameter on Resource for the unit cost */
	public static final String PARAMETER_UNIT_TIME_COST = "unitCost";

	/** state variable for Resource Current Capacity */
	public static final String STATE_CAPACITY = "Capacity";
	
	public static final String COST_TYPE = "IdleCosts";

	/**
	 * Computes the idle costs of the Resource: the time within the configured
	 * interval during which its capacity is zero, multiplied by the unit cost.
	 * 
	 * @param r
	 *            the resource whose idle costs are calculated
	 * @return a {@link Map} of {@link DefaultCostContribution} objects.
	 */
	public Map<String, DefaultCostContribution> getCosts(Resource r) {

		FloatState capacity = (FloatState) r.getStateVariableBy(STATE_CAPACITY);
		DateParameter startTimeIntervalParam = 
			(DateParameter) r.getParameterBy(PARAMETER_START_TIME_INTERVAL);
		DateParameter endTimeIntervalParam = 
			(DateParameter) r.getParameterBy(PARAMETER_END_TIME_INTERVAL);
		long endTime = endTimeIntervalParam.getValue();
		
		FloatParameter unitTimeCostParam =
			(FloatParameter) r.getParameterBy(PARAMETER_UNIT_TIME_COST);

		// Example: window 0 to 100 with capacity 0 at 0, 5 at 20 and 0 at 70. The spans 0–20 and
		// 70–100 give idleTime 50, and a unitCost of 2 gives 100.
		long idleTime = 0;

		// The walk starts from the capacity in force at the window start, so a zero capacity that
		// began earlier is counted from the start and not from its own change time.
		FloatValue lastCapacityValue= (FloatValue)
			capacity.getValueAt(startTimeIntervalParam.getValue());
		// The loop treats these values as time-ordered: each span runs from the previous value's
		// time to the next value's time.
		List<FloatValue> newTail = capacity.getValueTail(startTimeIntervalParam.getValue());
		
		// This copy is stamped with the window start, so the first span is measured from the
		// start.
		FloatValue lastValue = new FloatValue (null, startTimeIntervalParam.getValue(),
				lastCapacityValue.getValue());
		
		for (FloatValue v : newTail) {
			
			// Changes at or after endTime fall outside the window; the open span is closed against
			// endTime after the loop.
			if (v.getTime() >= endTime) {
				break;
			}
			
			// The span up to v counts only if the value before it was zero, meaning the resource
			// was idle until v.
			if (lastValue.isEqualPrecision(0)) {
				idleTime = idleTime + v.getTime() - lastValue.getTime();
			} 
			
			lastValue = v;
		}
				
		// Closes the last span: if capacity was still zero at the last change before endTime, idle
		// time runs on to endTime.
		if (lastValue.isEqualPrecision(0)) {
			idleTime = idleTime + endTime - lastValue.getTime();
		}
		
		
		// There is no hour conversion here: unitCost applies per raw time unit of the state
		// values.
		double value = idleTime * unitTimeCostParam.getValue();

		// The id is the resource id, and the contribution is returned even when the value is zero.
		DefaultCostContribution costContribution = new DefaultCostContribution(
				r.getId(), "Idle costs for resource " + r.getId(), 
				COST_TYPE, value, r.getLocator());

		Map<String, DefaultCostContribution> costContributions = new HashMap<String, DefaultCostContribution>(
				2);
		costContributions.put(costContribution.getId(), costContribution);
		return costContributions;

	}

	public void validate(IPolicyContainer container) {

		// The container is cast straight to Resource, so another container type raises
		// ClassCastException here.
		Resource r = (Resource) container;

		DateParameter startTimeIntervalParam = 
			(DateParameter) r.getParameterBy(PARAMETER_START_TIME_INTERVAL);
		// Each missing element is logged and then thrown as an RSPException with key
		// datamodel.secondaryElementNotFound, naming the element, id and parent. The checks run in
		// order, so only the first missing element is reported.
		if (startTimeIntervalParam == null) {
			String msg = "Parameter with id " + PARAMETER_START_TIME_INTERVAL
					+ " not found on " + Resource.class.getSimpleName() + r.getLocator();
			RSPException ex = new RSPException(msg,
					"datamodel.secondaryElementNotFound");
			ex.addProperty("element", "Parameter");
			ex.addProperty("id", PARAMETER_START_TIME_INTERVAL);
			ex.addProperty("parent", Resource.class.getSimpleName());
			ex.addProperty("parentId", r.getId());
			logger.error(ex, ex);
			throw ex;
		}
		DateParameter endTimeIntervalParam = 
			(DateParameter) r.getParameterBy(PARAMETER_END_TIME_INTERVAL);
		if (endTimeIntervalParam == null) {
			String msg = "Parameter with id " + PARAMETER_END_TIME_INTERVAL
					+ " not found on " + Resource.class.getSimpleName() + r.getLocator();
			RSPException ex = new RSPException(msg,
					"datamodel.secondaryElementNotFound");
			ex.addProperty("element", "Parameter");
			ex.addProperty("id", PARAMETER_END_TIME_INTERVAL);
			ex.addProperty("parent", Resource.class.getSimpleName());
			ex.addProperty("parentId", r.getId());
			logger.error(ex, ex);
			throw ex;
		}

		// Equal start and end pass and give an empty window with zero idle time; only a start
		// after the end is rejected.
		if (startTimeIntervalParam.getValue() > endTimeIntervalParam.getValue()) {
			throw RSPMessages.newRspMsgEx("Inconsistent Start and end dates of time interval for"
					+ " " + Resource.class.getSimpleName() + r.getLocator());
		}

		FloatParameter unitTimeCostParam =
			(FloatParameter) r.getParameterBy(PARAMETER_UNIT_TIME_COST);
		if (unitTimeCostParam == null) {
			String msg = "Parameter with id " + PARAMETER_UNIT_TIME_COST
					+ " not found on " + Resource.class.getSimpleName() + r.getLocator();
			RSPException ex = new RSPException(msg,
					"datamodel.secondaryElementNotFound");
			ex.addProperty("element", "Parameter");
			ex.addProperty("id", PARAMETER_UNIT_TIME_COST);
			ex.addProperty("parent", Resource.class.getSimpleName());
			ex.addProperty("parentId", r.getId());
			logger.error(ex, ex);
			throw ex;
		}

		FloatState capacity = (FloatState) r
				.getStateVariableBy(STATE_CAPACITY);
		if (capacity == null) {
			String msg = "State Variable with id " + STATE_CAPACITY
					+ " not found on " + Resource.class.getSimpleName() + r.getLocator();
			RSPException ex = new RSPException(msg,
					"datamodel.secondaryElementNotFound");
			ex.addProperty("element", "StateVariable");
			ex.addProperty("id", STATE_CAPACITY);
			ex.addProperty("parent", Resource.class.getSimpleName());
			ex.addProperty("parentId", r.getId());
			logger.error(ex, ex);
			throw ex;
		}

	}
}
