package com.brimerel.aps.policy.costcalculation;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.WorkCalendar;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.helper.ISO8601FormatFactory;
import com.rsp.core.helper.Locator;
import com.rsp.core.helper.RSPMath;
import com.rsp.core.planning.policy.CalendarPolicy;

import java.util.HashMap;
import java.util.Map;

/**
 * The DurationTaskCostCalculation computes the costs of an assigned task of a Duration based task 
 * type (i.e. Use or any Duration based custom Task). For a more precise calculation of the real duration of the
 * task, this cost calculation takes into account the calendar policy (if any) attached on the underlying resource.
 * <br>
 * <b>Note:</b><br/>
 * While configuring this policy, one need to configure also the {@link CalendarPolicy CalendarPolicy} 
 * to get a more accurate 'suggestion' of the real duration of the task. 
 */
public class DurationTaskCostCalculation extends AbstractTaskCostCalculation {

	private static final long serialVersionUID = 1L;

	/**
	 * Parameters on the management data of the {@link Resource} holding the
	 * cost per duration unit and the fixed cost per task.
	 */
	public static final String MGMT_PARAMETER_VARIABLE_COST = "variableCost";
	
	public static final String MGMT_PARAMETER_FIXED_COST = "fixedCost";
	
	public static final String FIXED_COST_TYPE = "FixedCost";
	public static final String VARIABLE_COST_TYPE = "VariableCost";
	public static final String FIXED_COST_SUFFIX = "-" + FIXED_COST_TYPE;
	public static final String VARIABLE_COST_SUFFIX = "-" + VARIABLE_COST_TYPE;
	
	public static final String TASK_OBJECTIVE_DURATION = "duration";

	/**
	 * Computes the costs for the assignment of the Task to the Resource object.
	 * The Variable costs are related to effective duration of the task.
	 * 
	 * @param resource
	 *            resource associated to the task
	 * @param task
	 *            the task whose costs are calculated
	 * @return a {@link Map} of {@link DefaultCostContribution} objects.
	 */
	public Map<String, DefaultCostContribution> getActualTaskCosts(Resource resource, Task task) {
	
		Locator locator = task.getLocator();
		String name = locator.toString();
		
		// Both cost parameters must be present on the management data; validate() checks this, and
		// a missing one causes a NullPointerException here.
		double fixedCost = ((FloatParameter) resource.getManagementData().
				getParameterBy(MGMT_PARAMETER_FIXED_COST)).getValue();
		DefaultCostContribution fixedCostContribution = new DefaultCostContribution(
				name + FIXED_COST_SUFFIX, "Actual Fixed Cost for Task " + name, 
				 FIXED_COST_TYPE , fixedCost, locator);
		
		double variableCost = ((FloatParameter) resource.getManagementData().
				getParameterBy(MGMT_PARAMETER_VARIABLE_COST)).getValue();
		
		long duration = task.getDuration();
		CalendarPolicy calendarPolicy = (CalendarPolicy) resource.getPolicyBy("CalendarPolicy");
		// Any calendar policy other than NoCalendar replaces the planned duration with the working
		// time inside the resource's work calendar; without one the planned duration counts.
		if (calendarPolicy != null && !calendarPolicy.getClass().getSimpleName().equals("NoCalendar")) {
			// The resource's workCalendar parameter names an entry in the work calendar map and
			// has to resolve to one.
			StringParameter workCalendarParameter = (StringParameter) 
					resource.getParameterBy("workCalendar");
			WorkCalendar workCalendar = (WorkCalendar) RSPContainerHelper.
					getWorkCalendarMap(true).getEntryBy(workCalendarParameter.getValue());
			duration = getActualDuration(calendarPolicy, workCalendar, task.getStart(), task.getEnd());
		}
		DefaultCostContribution variableCostContribution = new DefaultCostContribution(
				name + VARIABLE_COST_SUFFIX, "Actual Variable Cost for Task " + name, 
				VARIABLE_COST_TYPE, variableCost * duration, locator);

		Map<String, DefaultCostContribution> costContributions = new HashMap<String, DefaultCostContribution>();
		// add the contribution only if its value is positive
		if (RSPMath.isGreaterPrecision(fixedCostContribution.getValue(), 0.0))
			costContributions.put(fixedCostContribution.getId(), fixedCostContribution);

		// add the contribution only if its value is positive
		if (RSPMath.isGreaterPrecision(variableCostContribution.getValue(), 0.0))
			costContributions.put(variableCostContribution.getId(), variableCostContribution);

		return costContributions;

	}

	/**
	 * Same calculation as getActualTaskCosts; only the descriptions differ, and the variable one
	 * also shows the duration in ISO 8601 form.
	 */
	public Map<String, DefaultCostContribution> getTargetTaskCosts(Resource resource, Task task) 
	{
	
		Locator locator = task.getLocator();
		String name = locator.toString();
		
		double fixedCost = ((FloatParameter) resource.getManagementData().
				getParameterBy(MGMT_PARAMETER_FIXED_COST)).getValue();
		DefaultCostContribution fixedCostContribution = new DefaultCostContribution(
				name + FIXED_COST_SUFFIX, "Target Fixed Cost for Task " + name, 
				FIXED_COST_TYPE, fixedCost, locator);
		
		double variableCost = ((FloatParameter) resource.getManagementData().
				getParameterBy(MGMT_PARAMETER_VARIABLE_COST)).getValue();
		
		long duration = task.getDuration();
		CalendarPolicy calendarPolicy = (CalendarPolicy) resource.getPolicyBy("CalendarPolicy");
		if (calendarPolicy != null && !calendarPolicy.getClass().getSimpleName().equals("NoCalendar")) {
			StringParameter workCalendarParameter = (StringParameter) 
					resource.getParameterBy("workCalendar");
			WorkCalendar workCalendar = (WorkCalendar) RSPContainerHelper.
					getWorkCalendarMap(true).getEntryBy(workCalendarParameter.getValue());
			duration = getActualDuration(calendarPolicy, workCalendar, task.getStart(), task.getEnd());
		}
		
		DefaultCostContribution variableCostContribution = new DefaultCostContribution(
				name + VARIABLE_COST_SUFFIX, 
					"(Duration "+ ISO8601FormatFactory.getInstance().
					getDurationFormat().format(duration) +") Target Variable Cost for Task " + name,
					VARIABLE_COST_TYPE, 
					variableCost * duration, locator);

		Map<String, DefaultCostContribution> costContributions = new HashMap<String, DefaultCostContribution>();
		// add the contribution only if its value is positive
		if (RSPMath.isGreaterPrecision(fixedCostContribution.getValue(), 0.0))
			costContributions.put(fixedCostContribution.getId(), fixedCostContribution);

		// add the contribution only if its value is positive
		if (RSPMath.isGreaterPrecision(variableCostContribution.getValue(), 0.0))
			costContributions.put(variableCostContribution.getId(), variableCostContribution);

		return costContributions;

	}
	/**
	 * Sums up the working time between start and end according to the
	 * intervals of the given work calendar.
	 */
	protected long getActualDuration(CalendarPolicy policy, WorkCalendar workCalendar, long start, long end) {
		long actualDuration = 0;
		TimeInterval workingInterval = null;
		long intervalStart;
		if (policy.inInterval(workCalendar, start)) {
			workingInterval = policy.getInterval(workCalendar, start);
		} else {
			workingInterval = policy.getNextInterval(workCalendar, start);
		}
		// When start falls inside an interval, only the part from start onward is counted.
		intervalStart = Math.max(start, workingInterval.getLower());

		// Intervals that end before end count in full; the one that holds end is clipped below.
		while (workingInterval.getUpper() < end) {
			actualDuration += workingInterval.getUpper() - intervalStart;
			workingInterval = policy.getNextInterval(workCalendar, workingInterval.getUpper());
			intervalStart = workingInterval.getLower();
		}
		
		// If end falls before the next interval begins, nothing more is added. Example: intervals
		// 8-12 and 13-17, with start 10 and end 15, give 2 + 2 = 4 hours.
		if (intervalStart < end) {
			actualDuration += end - intervalStart;
		}

		return actualDuration;
	}

	/**
	 * Accepts only Resource containers that carry both cost parameters on their management data.
	 */
	public void validate(IPolicyContainer container) {
		if (!(container instanceof Resource)) {
			String msg = getClass().getSimpleName() + " con be configured on "
					+ Resource.class.getSimpleName() + " objects only.";
			RSPException ex = new RSPException(msg, "rsp.message");
			ex.addProperty("message", msg);
			throw ex;
		}
		Resource resource = (Resource) container;

		FloatParameter fixedCostParam = (FloatParameter) resource.
				getManagementData().getParameterBy(MGMT_PARAMETER_FIXED_COST);
		
		if (fixedCostParam == null) {
			String msg = "Parameter with id " + MGMT_PARAMETER_FIXED_COST
					+ " not found on management data of "
					+ Resource.class.getSimpleName() + " "
					+ resource.getLocator();
			RSPException ex = new RSPException(msg,
					"datamodel.secondaryElementNotFound");
			ex.addProperty("element", "Parameter");
			ex.addProperty("id", MGMT_PARAMETER_FIXED_COST);
			ex.addProperty("parent", Resource.class.getSimpleName());
			ex.addProperty("parentId", resource.getManagementData().getLocator().toString());
			logger.error(ex, ex);
			throw ex;
		}
		FloatParameter variableCostParam = (FloatParameter) resource.
				getManagementData().getParameterBy(MGMT_PARAMETER_VARIABLE_COST);
		
		if (variableCostParam == null) {
			String msg = "Parameter with id " + MGMT_PARAMETER_VARIABLE_COST
					+ " not found on management data of "
					+ Resource.class.getSimpleName() + " "
					+ resource.getLocator();
			RSPException ex = new RSPException(msg,
					"datamodel.secondaryElementNotFound");
			ex.addProperty("element", "Parameter");
			ex.addProperty("id", MGMT_PARAMETER_VARIABLE_COST);
			ex.addProperty("parent", Resource.class.getSimpleName());
			ex.addProperty("parentId", resource.getManagementData().getLocator().toString());
			logger.error(ex, ex);
			throw ex;
		}

	}
}
