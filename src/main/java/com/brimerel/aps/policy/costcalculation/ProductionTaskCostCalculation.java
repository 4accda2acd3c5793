/*
 * Turns a task's quantity into a single produce or consume cost, using a per-unit rate read from
 * the resource. getActualTaskCosts and getTargetTaskCosts both go through getProductionCosts,
 * which picks the rate and cost name from the task type and hands them to getCost. getCost
 * multiplies, rounds through the platform float formatter and returns at most one contribution.
 * validate checks that the resource carries both rate parameters before any calculation reads
 * them.
 */
package com.brimerel.aps.policy.costcalculation;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.helper.ISO8601FormatFactory;
import com.rsp.core.helper.Locator;
import com.rsp.core.helper.RSPMath;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * uses two parameters 'produceCost' and 'consumeCost' to calculate costs produced or consumed for the task 
 *
 */
public class ProductionTaskCostCalculation extends AbstractTaskCostCalculation
{
	private static final long	serialVersionUID			= 1L;
	/**
	 * Read from the resource's own parameters, not from its management data, and multiplied by the
	 * task quantity.
	 */
	public static final String	PARAMETER_PRODUCE_COST  = "produceCost";	
	public static final String	PARAMETER_CONSUME_COST  = "consumeCost";	
	
	/**
	 * Used both as the contribution's cost type and as the suffix of its key.
	 */
	public static final String PRODUCE_TYPE	= "ProduceCost";
	public static final String CONSUME_TYPE	= "ConsumeCost";	
		
	/** {@inheritDoc} */
	@Override
	public Map<String, DefaultCostContribution> getActualTaskCosts(Resource resource, Task task)
	{				
		// Actual and target costs share one calculation, so for the same resource and task both
		// maps hold the same entries.
		return getProductionCosts(resource, task);
	}			
	
	private Map<String, DefaultCostContribution> getProductionCosts (Resource resource, Task task) 
	{
		// The type must match exactly; a task of any other type, including a different letter
		// case, gets an empty map.
		if(task.getType().equals("Produce"))
			return getCost(resource,task,PARAMETER_PRODUCE_COST,PRODUCE_TYPE);
		else if(task.getType().equals("Consume"))
			return getCost(resource,task,PARAMETER_CONSUME_COST,CONSUME_TYPE); 
		else
		   return Collections.emptyMap();
	}
	
	/**
	 * gets the costs for the given task using a costParameterId and a name.
	 * @param resource
	 * @param task
	 * @param costParameterId
	 * @param costName
	 * @return a map of CostContributions of the task for the given parameters.
	 */
	protected Map<String, DefaultCostContribution> getCost(Resource resource, Task task, String costParameterId, String costName)
	{
		Map<String, DefaultCostContribution> costFactorMap;
		Locator taskLoc = task.getLocator();
		String taskLocStr = taskLoc.toString();									
		// A resource whose produceCost is 2.5 and a task of quantity 4 give a cost of 10.0.
		double cost = ((FloatParameter) resource.getParameterBy(costParameterId)).getValue()
		* task.getQuantity();				
		// The cost is formatted by the platform float formatter and parsed back, so the stored
		// value has only the precision that formatter writes.
		double round = Double.parseDouble(ISO8601FormatFactory.getInstance().formatFloat(cost));
				
		// Nothing is returned unless RSPMath reports the rounded cost greater than zero, so a zero
		// rate or zero quantity leaves the map empty.
		if(RSPMath.isGreaterPrecision(round, 0))
		{					
			// The key is the task locator string followed by the cost name, e.g. locator text plus
			// "ProduceCost", so one task has at most one entry per cost type.
			DefaultCostContribution costFactor = new DefaultCostContribution(taskLocStr+costName
					, "Cost for Task " + taskLocStr, costName
					, round, taskLoc);			
			costFactorMap = new HashMap<String, DefaultCostContribution>();
			costFactorMap.put(costFactor.getId(), costFactor);
			return costFactorMap;
		}		
		return Collections.emptyMap();
	}

	/** {@inheritDoc} */
	@Override
	public Map<String, DefaultCostContribution> getTargetTaskCosts(Resource resource, Task task)
	{			
		return getProductionCosts(resource, task);
	}

	/** {@inheritDoc} */
	public void validate(IPolicyContainer policyContainer)
	{
		// This policy is accepted only on resources; any other container fails before parameter
		// lookup.
		if(!(policyContainer instanceof Resource))
		{
			String message = this.getClass().getSimpleName()+" con be configured on Resource objects only.";
			RSPException e = new RSPException(message,"rsp.message");
			e.addProperty("message", message);
			throw e;
		}
		Resource resource = (Resource) policyContainer;
		
		// Both parameters are checked on the resource's own parameters, where getCost reads them.
		FloatParameter produceParameter = (FloatParameter) resource.getParameterBy(PARAMETER_PRODUCE_COST);
		// Both rates are required, even though a given task reads only one of them.
		if(produceParameter==null)
		{
			String msg = "Parameter with id "+PARAMETER_PRODUCE_COST+" not found on"+"Resource "+resource.getLocator();
			RSPException e = new RSPException(msg,"datamodel.secondaryElementNotFound");
			e.addProperty("element", "Parameter");
			e.addProperty("id", PARAMETER_PRODUCE_COST);
			e.addProperty("parent", Resource.class.getSimpleName());
			e.addProperty("parentId", resource.getLocator().toString());
			logger.error(e, e);
			throw e;
		}			
		FloatParameter consumeParameter = (FloatParameter) resource.getParameterBy(PARAMETER_CONSUME_COST);
		if(consumeParameter==null)
		{
			String msg = "Parameter with id "+PARAMETER_CONSUME_COST+" not found on Resource "+resource.getLocator();
			RSPException e = new RSPException(msg,"datamodel.secondaryElementNotFound");
			e.addProperty("element", "Parameter");
			e.addProperty("id", PARAMETER_CONSUME_COST);
			e.addProperty("parent", Resource.class.getSimpleName());
			e.addProperty("parentId", resource.getLocator().toString());
			logger.error(e, e);
			throw e;
		}
	}
}
