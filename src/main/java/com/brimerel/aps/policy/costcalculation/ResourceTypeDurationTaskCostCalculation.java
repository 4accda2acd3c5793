/*
 * Splits a task's cost into a fixed part and a variable part, both taken from the management data
 * of the resource. The variable part is an hourly rate scaled by the task duration and quantity.
 * If the resource has a real calendar policy, that duration counts only working time, as measured
 * by getActualDuration. Target costs add a non-routine surcharge when the task's parent has a
 * "nonroutine" parameter. Each contribution is keyed by the task locator plus a suffix, and
 * contributions that are not above zero are left out. validate checks that both management
 * parameters exist.
 */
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
import com.rsp.core.base.model.parameter.Parameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.helper.ISO8601FormatFactory;
import com.rsp.core.helper.Locator;
import com.rsp.core.helper.RSPMath;
import com.rsp.core.planning.policy.CalendarPolicy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

/**
 * uses the management data parameters 'fixedCost' and 'variableCost' of the resource to calculate
 * actual and target costs of a task.
 * To calculate variable task costs the duration of the task is used. If a working calendar is set to the
 * resource of the task only times within the working interval are counted.
 * A fixed cost container and a variable cost container are produced for a task.
 *
 */
public class ResourceTypeDurationTaskCostCalculation extends AbstractTaskCostCalculation
{
	private static final long	serialVersionUID			= 1L;
	public static final String MGMT_PARAMETER_VARIABLE_COST  = "variableCost";	
	public static final String MGMT_PARAMETER_FIXED_COST  = "fixedCost";	
	
	public static final String FIXED_COST_TYPE = "FixedCost";
	public static final String VARIABLE_COST_TYPE = "VariableCost";
	
	/**
	 * Appended to the task locator to form the map keys, so the fixed and variable entries of one
	 * task never collide.
	 */
	public static final String FIXED_COST_SUFFIX = "-"+FIXED_COST_TYPE;
	public static final String VARIABLE_COST_SUFFIX = "-"+VARIABLE_COST_TYPE;	
	
	public static final String TASK_OBJECTIVE_DURATION = "duration";
	
	
	/** {@inheritDoc} */
	@Override
	public Map<String, DefaultCostContribution> getActualTaskCosts(Resource resource, Task task)
	{			
		Locator taskLoc = task.getLocator();
		String taskLocStr = taskLoc.toString();
		// The fixed cost is charged once per task, whatever its duration or quantity.
		double fixedCost = ((FloatParameter) resource.getManagementData()
							.getParameterBy(MGMT_PARAMETER_FIXED_COST)).getValue();
		DefaultCostContribution fixedCostContr = new DefaultCostContribution(
				taskLocStr+FIXED_COST_SUFFIX
				, "Actual Fixed Cost for Task " + taskLocStr
				, "Fixed cost for "+resource.getType()
				, fixedCost, taskLoc);
		// The hourly rate is divided by 3,600,000 to give a rate per millisecond. A rate of 36
		// gives 0.00001.
		double variableCostPerMillisecond = (((FloatParameter)resource.getManagementData()
									.getParameterBy(MGMT_PARAMETER_VARIABLE_COST)).getValue()/1000d)/60d/60d;				
		// The planned duration, used unless a working calendar replaces it below.
		long duration = task.getDuration();
		// Any calendar policy except the one whose simple class name is "NoCalendar" switches to
		// counting working time only. A resource without a CalendarPolicy counts the planned duration.
		CalendarPolicy calendarPolicy = (CalendarPolicy)resource.getPolicyBy("CalendarPolicy");
		if(calendarPolicy != null && !(calendarPolicy.getClass().getSimpleName().equals("NoCalendar")))
		{
			// calculate working times according to the calendar set to the resource.
			StringParameter calendarParameter = (StringParameter)resource.getParameterBy("workCalendar");
			// The calendar is found by the name held in the resource's "workCalendar" parameter.
			WorkCalendar workcalendar = (WorkCalendar) RSPContainerHelper.getWorkCalendarMap(true).
			getEntryBy(calendarParameter.getValue());
			duration = getActualDuration(calendarPolicy, workcalendar, task.getStart(), task.getEnd());
		}	
		// The quantity is cast to long, so a quantity of 2.7 counts as 2. A rate of 0.00001,
		// 7,200,000 ms and a quantity of 3 give 216.
		double cost = variableCostPerMillisecond* duration*(long)task.getQuantity();		
		BigDecimal bigDecimal = new BigDecimal(cost);
		// BigDecimal is built from the exact binary double before HALF_UP rounding to two places.
		// So 2.675, stored slightly below itself, becomes 2.67.
		double round = bigDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();		
		DefaultCostContribution variableCostContr = new DefaultCostContribution(
				taskLocStr+VARIABLE_COST_SUFFIX
				, "Actual Variable Cost for Task " + taskLocStr
				, "Cost for "+resource.getType()
				, round, taskLoc);			
		Map<String, DefaultCostContribution> map = new HashMap<String, DefaultCostContribution>();
		// The fixed and variable entries are each kept only if RSPMath reports their value greater
		// than zero; a task can therefore get zero, one or two entries.
		if(RSPMath.isGreaterPrecision(fixedCostContr.getValue(), 0))
			map.put(fixedCostContr.getId(), fixedCostContr);
		if(RSPMath.isGreaterPrecision(variableCostContr.getValue(), 0))
			map.put(variableCostContr.getId(),variableCostContr);
		return map;
	}			
	
	/** {@inheritDoc} */
	@Override
	public Map<String, DefaultCostContribution> getTargetTaskCosts(Resource resource, Task task)
	{			
		Locator taskLoc = task.getLocator();
		String taskLocStr = taskLoc.toString();
		double fixedCost = ((FloatParameter) resource.getManagementData()
							.getParameterBy(MGMT_PARAMETER_FIXED_COST)).getValue();
		DefaultCostContribution fixedCostContr = new DefaultCostContribution(
				taskLocStr+FIXED_COST_SUFFIX
				, "Target Fixed Cost for Task " + taskLocStr
				, "Fixed cost for "+resource.getType()
				, fixedCost, taskLoc);
		double variableCostPerMillisecond = (((FloatParameter)resource.getManagementData()
									.getParameterBy(MGMT_PARAMETER_VARIABLE_COST)).getValue()/1000d)/60d/60d;				
		
		long duration = task.getDuration();
		
		// This follows the same calendar rule as the actual cost calculation, so the target and
		// actual durations agree for the same task.
		CalendarPolicy calendarPolicy = (CalendarPolicy)resource.getPolicyBy("CalendarPolicy");
		if(calendarPolicy != null && !(calendarPolicy.getClass().getSimpleName().equals("NoCalendar")))
		{
			StringParameter calendarParameter = (StringParameter)resource.getParameterBy("workCalendar");	
			WorkCalendar workcalendar = (WorkCalendar) RSPContainerHelper.getWorkCalendarMap(true).getEntryBy(calendarParameter.getValue());
			duration = getActualDuration(calendarPolicy, workcalendar, task.getStart(), task.getEnd());
		}		
		double cost = variableCostPerMillisecond* duration*(long)task.getQuantity();
		BigDecimal bigDecimal = new BigDecimal(cost);
		double round = bigDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();
		// The description carries the counted duration, formatted by the platform duration format,
		// so a calendar-shortened duration is visible in the target entry.
		DefaultCostContribution variableCostContr = new DefaultCostContribution(taskLocStr+VARIABLE_COST_SUFFIX
				, "(" + "Duration "+ ISO8601FormatFactory.getInstance().getDurationFormat().format(duration) 
				+")" + " Target Variable Cost for Task " + taskLocStr, "Cost for "
				+ resource.getType(), round, taskLoc);			
		Map<String, DefaultCostContribution> map = new HashMap<String, DefaultCostContribution>();
				
		// The surcharge applies only when the task's parent holds a "nonroutine" parameter, which
		// is read as a percentage.
		Parameter parameter = task.getParent().getParameterBy("nonroutine");
		if(parameter!=null)
		{
			double nonRoutineFactor = ((FloatParameter)parameter).getValue();				
			// The percentage applies to the already rounded variable cost: 216 with a factor of 15
			// gives 32.4, which is rounded again to two places.
			double nonRoutineCost = (round * (nonRoutineFactor/100D));
			BigDecimal bigDecimalNonRoutineCost = new BigDecimal(nonRoutineCost);
			double roundNonRoutineCost = bigDecimalNonRoutineCost.setScale(2, RoundingMode.HALF_UP).doubleValue();
			// The "NonRoutine_" prefix keeps this key distinct from the plain variable-cost key of
			// the same task.
			DefaultCostContribution nonRoutineCostContr = new DefaultCostContribution("NonRoutine_"+taskLocStr+VARIABLE_COST_SUFFIX
					, "(" + "Duration "+ ISO8601FormatFactory.getInstance().getDurationFormat().format(duration) 
					+")" + " Non Routine Cost for Task " + taskLocStr, "Non Routine Cost for "
					+ resource.getType(), roundNonRoutineCost, taskLoc);
			if(RSPMath.isGreaterPrecision(nonRoutineCostContr.getValue(), 0)) 
				map.put(nonRoutineCostContr.getId(),nonRoutineCostContr);				
		}		 
		// The surcharge is added before the fixed and variable entries, but its key is different,
		// so none of them overwrites another.
		if(RSPMath.isGreaterPrecision(fixedCostContr.getValue(), 0))
			map.put(fixedCostContr.getId(), fixedCostContr);
		if(RSPMath.isGreaterPrecision(variableCostContr.getValue(), 0))
			map.put(variableCostContr.getId(),variableCostContr);
		return map;
	}

	/**
	 * Counts the duration of a task between start and end.<br/>
	 * Only times within the working intervals of the calendar policy are counted.
	 * @param calendarPolicy
	 * @param calendar
	 * @param start start of the task
	 * @param end end of the task
	 * @return the real task duration according to the task start and end and the task calendar.
	 */
	protected long getActualDuration(CalendarPolicy calendarPolicy, WorkCalendar calendar, long start, long end)
	{
		// The method sums the parts of [start, end] that fall inside the calendar's working
		// intervals. The first interval is the one containing start, or otherwise the next one
		// after start.
		long duration = 0L;
		TimeInterval workInterval = null;				
		if(calendarPolicy.inInterval(calendar, start))
			workInterval = calendarPolicy.getInterval(calendar, start);					
		else					
			workInterval = calendarPolicy.getNextInterval(calendar, start);													
		// If start lies inside the interval, counting begins at start rather than at the
		// interval's lower bound.
		long lower = Math.max(start,  workInterval.getLower());
		// Every interval that ends before the task ends is counted in full from lower to its upper
		// bound; then the next interval after that bound is taken. With intervals 8–12 and 13–17
		// and a task from 10 to 15, this adds 2 hours.
		while(workInterval.getUpper() < end)
		{								
			duration += workInterval.getUpper() - lower;
			workInterval = calendarPolicy.getNextInterval(calendar, workInterval.getUpper());
			lower = workInterval.getLower();							
		}
		// The last interval is counted only up to end. In the example it adds 13 to 15, giving 4
		// hours in all. If end falls in a gap, lower is already past end and nothing is added.
		if(lower < end)								
			duration += end - lower;
		return duration;
	}

	/** {@inheritDoc} */
	public void validate(IPolicyContainer policyContainer)
	{
		if(!(policyContainer instanceof Resource))
		{
			String message = this.getClass().getSimpleName()+" con be configured on Resource objects only.";
			RSPException e = new RSPException(message,"rsp.message");
			e.addProperty("message", message);
			throw e;
		}				
		Resource resource = (Resource) policyContainer;
		// Both rates are read from management data, so parameters placed directly on the resource
		// do not satisfy this check.
		FloatParameter fixedCost = (FloatParameter) resource.getManagementData().
										getParameterBy(MGMT_PARAMETER_FIXED_COST);
		if(fixedCost==null)
		{
			String msg = "Parameter with id "+MGMT_PARAMETER_FIXED_COST+" not found on"+" management data of"+
				" Resource "+resource.getLocator();
			RSPException e = new RSPException(msg,"datamodel.secondaryElementNotFound");
			e.addProperty("element", "Parameter");
			e.addProperty("id", MGMT_PARAMETER_FIXED_COST);
			e.addProperty("parent", Resource.class.getSimpleName());
			e.addProperty("parentId", resource.getManagementData().getLocator().toString());
			logger.error(e, e);
			throw e;
		}
		FloatParameter variableCost = (FloatParameter) resource.getManagementData().
			getParameterBy(MGMT_PARAMETER_VARIABLE_COST);
		if(variableCost==null)
		{
			String msg = "Parameter with id "+MGMT_PARAMETER_VARIABLE_COST+" not found on"+
				" management data of"+" Resource "+resource.getLocator();
			RSPException e = new RSPException(msg,"datamodel.secondaryElementNotFound");
			e.addProperty("element", "Parameter");
			e.addProperty("id", MGMT_PARAMETER_VARIABLE_COST);
			e.addProperty("parent", Resource.class.getSimpleName());
			e.addProperty("parentId", resource.getManagementData().getLocator().toString());
			logger.error(e, e);
			throw e;
		}
	}	
}
