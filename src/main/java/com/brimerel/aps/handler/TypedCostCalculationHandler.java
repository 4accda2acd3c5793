/*
 * Keeps cost totals for orders, resources and the tasks of each order's workflow, plus a running
 * sum per cost type. Each add method asks a policy for a map of contributions, stores that map
 * under the order or resource id, and adds every value both to that kind's total and to its type's
 * sum. Each remove method takes the stored map back out and subtracts the same values, and the
 * update methods swap one stored contribution and apply only the difference. initializeRSP must
 * run before anything touches the per-type sums. The sums lock is only ever taken inside a kind's
 * map lock or on its own, never the other way round.
 */
package com.brimerel.aps.handler;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.brimerel.aps.policy.costcalculation.OrderCostCalculationPolicy;
import com.brimerel.aps.policy.costcalculation.ResourceCostCalculationPolicy;
import com.brimerel.aps.policy.costcalculation.TaskCostCalculationPolicy;
import com.rsp.core.base.RSPComponentLifecycle;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.i18n.RSPMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypedCostCalculationHandler
extends SimpleCostCalculationHandler
implements RSPComponentLifecycle {

	// Todo: use keytype instead of string for HashMap access...
	protected HashMap<String, Double> costContributionSum;
	private static final long serialVersionUID = 1L;
	
	/**
	 * The first contribution of a type creates its entry; later ones add to it. A negative value
	 * is also accepted, which is how the update methods apply a difference. The sums are shared by
	 * the order, resource and task costs, so they are changed and read under their own lock.
	 */
	protected void addContribution(String key, double value) {
		synchronized (costContributionSum) {
		Double sum = costContributionSum.get(key);
		if(sum == null) {
			costContributionSum.put(key, value);
		} else {
		costContributionSum.put(key, sum+value);
		}
		}
	}
	
	
	/**
	 * Subtracts from an existing type sum and leaves the entry in place even when it reaches zero,
	 * so the type keeps appearing in getTypes; a type never added throws.
	 */
	protected void removeContribution(String key, double value) {
		synchronized (costContributionSum) {
		Double sum = costContributionSum.get(key);
		if(sum==null) {
			throw RSPMessages.newRspMsgEx(
				"Error: trying to remove cost contribution with type " + key 
				+ " but no such type has yet been added!");
		}
		costContributionSum.put(key, sum-value);
		}
	}

	
	@Override
	protected void addOrderCost(Order order) {
		// Orders of type Template add nothing; with no policy or an empty cost map the method also
		// returns before storing anything, so a later removeOrderCost finds no entry and does
		// nothing.
		if(order.getType().equals("Template"))
			return;
		OrderCostCalculationPolicy policy =
					(OrderCostCalculationPolicy) order.getPolicyBy(
							"OrderCostCalculationPolicy");
		if(policy==null)
			return;
		Map<String, DefaultCostContribution> costs = policy.getCosts(order);
		if(costs.isEmpty())
			return;
		Collection<DefaultCostContribution> values = costs.values();
		String orderId = order.getId();
		// The map is stored and the totals are changed under one lock, so remove and update for
		// the same kind see either all of this order's costs or none. Example: values 4 and 6 of
		// types A and B add 4 to A, 6 to B and 10 to totalOrderCosts.
		synchronized (orderCostFactors) {
			orderCostFactors.put(orderId, costs);
			double cost = 0;
			for(DefaultCostContribution cf : values) {
				String costTypeKey = cf.getType();
				double value = cf.getValue();
				addContribution(costTypeKey, value);
				cost+=value;
			}
			totalOrderCosts+=cost;
		}
	}

	
	@Override
	protected void addResourceCost(Resource resource) {
		// Same path as addOrderCost, but for resources: the map is stored under the resource id in
		// resourceCostFactors and its sum is added to totalResourceCosts.
		if(resource.getType().equals("Template"))
			return;
		ResourceCostCalculationPolicy policy =
					(ResourceCostCalculationPolicy) resource.getPolicyBy(
							"ResourceCostCalculationPolicy");
		if(policy==null)
			return;
		Map<String, DefaultCostContribution> costs = policy.getCosts(resource);
		if(costs.isEmpty())
			return;
		Collection<DefaultCostContribution> values = costs.values();
		synchronized (resourceCostFactors) {
		resourceCostFactors.put(resource.getId(), costs);
		double cost = 0;
		for(DefaultCostContribution cf : values) {
			String costTypeKey = cf.getType();
			double value = cf.getValue();
			addContribution(costTypeKey, value);
			cost+=value;
		}
		totalResourceCosts+=cost;
		}
	}

	
	@Override
	protected void addTaskCost(Order order) {
		// Task costs hang off the order's workflow; without one, or while its state compares below
		// PLANNED, nothing is recorded.
		Workflow workflow = workflowMap.getEntryBy(order.getId());
		if(workflow==null)
			return;
		if(workflow.getState().compareTo(PlanningState.PLANNED) < 0) {
			return;
		}
		List<Task> tasks = workflow.getElementsFlatList();
		// Sized at 2.7 entries per task, so 10 tasks give an initial capacity of 27.
		HashMap<String, DefaultCostContribution> costs = 
				// 2/0.75 = 2.66 (with capacity 3 the default 75% 
				// load factor is not exceeded)
				new HashMap<String, DefaultCostContribution>(
						(int) (2.7 * tasks.size()));
		TaskCostCalculationPolicy policy;
		for(Task task : tasks) {
			// The policy is read from each task's resource, so tasks whose resource has no
			// TaskCostCalculationPolicy add nothing.
			Resource resource = task.getResource();
			policy = (TaskCostCalculationPolicy) resource.getPolicyBy(
					"TaskCostCalculationPolicy");
			if(policy==null)
				continue;			
			// putAll overwrites an earlier entry with the same id, so a cost returned for the same key
			// by two tasks is only counted once.
			costs.putAll(policy.getTargetTaskCosts(resource, task));
		}
		Collection<DefaultCostContribution> values = costs.values();
		// Unlike the order and resource paths, an empty result is still stored here, so a later
		// removeTaskCost finds an entry and subtracts nothing.
		synchronized (taskCostFactors) {
			taskCostFactors.put(order.getId(), costs);
			double cost = 0;
			for(DefaultCostContribution cf : values) {
				String costTypeKey = cf.getType();
				double value = cf.getValue();
				addContribution(costTypeKey, value);
				cost+=value;
			}
			totalTaskCosts+=cost;
		}
	}

	
	@Override
	protected void removeResourceCost(Resource resource) {
		synchronized (resourceCostFactors) {
		Map<String, DefaultCostContribution> costs = 
				resourceCostFactors.remove(resource.getId());
		if(costs==null)
			return;
		double cost = 0;
		for(DefaultCostContribution cf : costs.values()) {
			String costTypeKey = cf.getType();
			double value = cf.getValue();
			removeContribution(costTypeKey, value);
			cost+=value;
		}
		totalResourceCosts-=cost;
		}
	}

	
	@Override
	protected void removeOrderCost(Order order) {
		// Mirrors removeResourceCost: the stored order map is taken out, and each value is
		// subtracted from its type sum and from totalOrderCosts.
		synchronized (orderCostFactors) {
		Map<String, DefaultCostContribution> costs = 
				orderCostFactors.remove(order.getId());
		if(costs==null)
			return;
		Collection<DefaultCostContribution> values = costs.values();
		double cost = 0;
		for(DefaultCostContribution cf : values) {
			String costTypeKey = cf.getType();
			double value = cf.getValue();
			removeContribution(costTypeKey, value);
			cost+=value;
		}
		totalOrderCosts-=cost;
		}
	}

	
	@Override
	protected void removeTaskCost(Order order) {
		// Task costs are stored per order, so this removes the costs of all of the order's tasks
		// in one step.
		synchronized (taskCostFactors) {
		Map<String, DefaultCostContribution> costs = 
				taskCostFactors.remove(order.getId());
		if(costs==null)
			return;
		Collection<DefaultCostContribution> values = costs.values();
		double cost = 0;
		for(DefaultCostContribution cf : values) {
			String costTypeKey = cf.getType();
			double value = cf.getValue();
			removeContribution(costTypeKey, value);
			cost+=value;
		}
		totalTaskCosts-=cost;
		}
	}

	
	@Override
	public void updateOrderCostFactor( DefaultCostContribution costFactor) {
		// The owner id is read from the locator path, which DefaultCostContribution.getLocator
		// takes from its referrer locator. Both the owner's map and the factor id must already
		// exist; otherwise an exception is thrown and nothing changes.
		String orderId = (String) costFactor.getLocator().getPath().get(INDEX_ID_ROOT_ELEMENT);
		String costId = costFactor.getId();
		double cost = costFactor.getValue();
		synchronized (orderCostFactors) {
		Map<String, DefaultCostContribution> costs = orderCostFactors.get(orderId);
		if(costs==null)
			throw RSPMessages.newRspMsgEx(
					"Can not update costs for Order " + orderId + " as no costs exist yet!");
		DefaultCostContribution oldCostFactor = costs.get(costId);
		if(oldCostFactor==null)
			throw RSPMessages.newRspMsgEx(
					"Can not update costs for Order " + orderId + " with factor " + costId 
							+ " as no costs exist yet!");
		costs.put(costId, costFactor);
		// Example: an old value of 5 replaced by 8 gives a diff of 3, which is added to the type's
		// sum and to totalOrderCosts; a lower new value gives a negative diff.
		double diff = cost - oldCostFactor.getValue();
		addContribution(costFactor.getType(), diff);
		totalOrderCosts+=diff;
		}
	}

	
	@Override
	public void updateResourceCostFactor( DefaultCostContribution costFactor) {
		// Same steps as updateOrderCostFactor, against resourceCostFactors and totalResourceCosts.
		String resourceId = (String) costFactor.getLocator().getPath().get(INDEX_ID_ROOT_ELEMENT);
		String costId = costFactor.getId();
		double cost = costFactor.getValue();
		synchronized (resourceCostFactors) {
		Map<String, DefaultCostContribution> costs = resourceCostFactors.get(resourceId);
		if(costs==null)
			throw RSPMessages.newRspMsgEx(
					"Can not update costs for Resource " + resourceId + " as no costs exist yet!");
		DefaultCostContribution oldCostFactor = costs.get(costId);
		if(oldCostFactor==null)
			throw RSPMessages.newRspMsgEx(
					"Can not update costs for Resource " + resourceId + " with factor " + costId 
							+ " as no costs exist yet!");
		costs.put(costId, costFactor);
		double diff = cost - oldCostFactor.getValue();
		addContribution(costFactor.getType(), diff);
		totalResourceCosts+=diff;
		}
	}

	
	@Override
	public void updateTaskCostFactor( DefaultCostContribution costFactor) {
		// The locator's root element is the order id here, because task cost maps are stored per
		// order.
		String orderId = (String) costFactor.getLocator().getPath().get(INDEX_ID_ROOT_ELEMENT);
		String costId = costFactor.getId();
		double cost = costFactor.getValue();
		synchronized (taskCostFactors) {
		// The task maps are keyed by the factor id, so put replaces an existing entry.
		Map<String, DefaultCostContribution> costs = taskCostFactors.get(orderId);
		if(costs==null)
			throw RSPMessages.newRspMsgEx(
					"Can not update costs for task " + costFactor.getLocator() + " as no costs exist yet!");
		DefaultCostContribution oldCostFactor = costs.get(costId);
		if(oldCostFactor==null)
			throw RSPMessages.newRspMsgEx(
					"Can not update costs for task " + costFactor.getLocator() + " with factor " + costId 
							+ " as no costs exist yet!");
		costs.put(costId, costFactor);
		double diff = cost - oldCostFactor.getValue();
		addContribution(costFactor.getType(), diff);
		totalTaskCosts+=diff;
		}
	}

	// ---- interface impl. -----------------
	
	
	@Override
	public boolean initializeRSP() {
		boolean initialized = super.initializeRSP();
		// The per-type sums are created here and not at construction, so addContribution and
		// getTotalByType fail on a null map until initializeRSP has run; the answer is super's,
		// which is the licence's.
		costContributionSum = new HashMap<String, Double>();
		return initialized;
	}

	
	@Override
	public double getTotalByType(String type) {
		// Only the lookup is locked; a type never recorded yields 0 rather than null.
		Double sum;
		synchronized (costContributionSum) {
			sum = costContributionSum.get(type);
		}
		if(sum==null)
			return 0;
		return sum;
	}

	
	@Override
	public Collection<String> getTypes() {
		synchronized (costContributionSum) {
			// Returns a copy of the keys, so callers can iterate without holding the lock and see
			// no later additions.
			return new ArrayList<String>(costContributionSum.keySet());
		}
	}
}
