/*
 * Keeps running cost totals for orders, for resources and for the tasks in each order's workflow,
 * built from cost-calculation policies attached to those elements. Each of the three maps stores
 * one element's contributions under that element's id and has a matching running total. Every
 * change to a map and its total happens while holding that map's own monitor, so the map object
 * doubles as the lock for its total. runRSP rebuilds all state from the current order and resource
 * maps and then registers the handler as an observer of Order and Resource changes. stopRSP
 * removes that registration.
 */
package com.brimerel.aps.handler;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.brimerel.aps.policy.costcalculation.OrderCostCalculationPolicy;
import com.brimerel.aps.policy.costcalculation.ResourceCostCalculationPolicy;
import com.brimerel.aps.policy.costcalculation.TaskCostCalculationPolicy;
import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPComponentLifecycle;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.handler.ObserverHandler;
import com.rsp.core.base.model.Activity;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.helper.Locator;
import com.rsp.core.i18n.RSPMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SimpleCostCalculationHandler extends AbstractCostCalculationHandler implements RSPComponentLifecycle {
   private static final long serialVersionUID = 1L;

   /** Logging channel. */
   protected static Logger logger = Logger.getLogger(SimpleCostCalculationHandler.class);

   /**
    * Position in a locator path that holds the root element id, used as the key into all three
    * maps.
    */
   protected static final int INDEX_ID_ROOT_ELEMENT = 1;

   /**
    * Order id to the contributions that resource TaskCostCalculationPolicy objects produce for
    * every task of that order's workflow; its monitor also guards totalTaskCosts.
    */
   protected HashMap<String, Map<String, DefaultCostContribution>> taskCostFactors;

   /**
    * Order id to the contributions from the order's own policy; its monitor also guards
    * totalOrderCosts.
    */
   protected HashMap<String, Map<String, DefaultCostContribution>> orderCostFactors;

   /**
    * Resource id to the contributions from the resource's policy; its monitor also guards
    * totalResourceCosts.
    */
   protected HashMap<String, Map<String, DefaultCostContribution>> resourceCostFactors;

   /**
    * Equals the sum of every value in orderCostFactors as long as all changes go through the add,
    * remove and update methods below.
    */
   protected double totalOrderCosts;

   protected double totalResourceCosts;

   protected double totalTaskCosts;

   /**
    * Looked up by order id in addTaskCost to find the workflow whose tasks carry the task costs.
    */
   protected ElementMap<Workflow> workflowMap;

   @Override
   protected void addOrderCost(final Order order) {
      // Template orders never get an entry, so removeOrderCost later finds nothing for them and
      // leaves the total unchanged.
      if (order.getType().equals("Template")) {
         return;
      }
      OrderCostCalculationPolicy policy = (OrderCostCalculationPolicy) order.getPolicyBy("OrderCostCalculationPolicy");
      if (policy == null) {
         return;
      }
      Map<String, DefaultCostContribution> costFactors = policy.getCosts(order);
      // An empty result stores no entry, which keeps the map free of zero-sum entries for orders.
      if (costFactors.isEmpty()) {
         return;
      }

      String key = order.getId();
      // Summed before taking the lock so the policy results are not walked while other threads
      // wait.
      double sum = sumCostFactors(costFactors);
      // put replaces any existing entry without subtracting its old sum, so a caller re-adding an
      // order must remove it first; with 10 already stored, adding 12 again would leave 12 in the
      // map but 22 in the total.
      synchronized (orderCostFactors) {
         orderCostFactors.put(key, costFactors);
         totalOrderCosts += sum;
      }
   }

   @Override
   protected void addResourceCost(final Resource resource) {
      // Template resources are skipped just as template orders are.
      if (resource.getType().equals("Template")) {
         return;
      }
      ResourceCostCalculationPolicy policy = (ResourceCostCalculationPolicy) resource
            .getPolicyBy("ResourceCostCalculationPolicy");
      if (policy == null) {
         return;
      }

      Map<String, DefaultCostContribution> costFactors = policy.getCosts(resource);
      if (costFactors.isEmpty()) {
         return;
      }

      double sum = sumCostFactors(costFactors);
      // Same replace-without-subtract rule as for orders; updateResourceCost removes first for
      // this reason.
      synchronized (resourceCostFactors) {
         resourceCostFactors.put(resource.getId(), costFactors);
         totalResourceCosts += sum;
      }
   }

   @SuppressWarnings("unchecked")
   @Override
   protected void addTaskCost(Order order) {
      Workflow workflow = workflowMap.getEntryBy(order.getId());
      if (workflow == null) {
         return;
      }
      // Workflows whose state compares below PLANNED get no task costs at all, not even an empty
      // entry.
      if (workflow.getState().compareTo(PlanningState.PLANNED) < 0) {
         return;
      }

      List<Task> tasks = workflow.getElementsFlatList();
      // Initial capacity grows with the task count; 10 tasks give (int) 27.0 = 27, which holds 20
      // entries before a rehash at the default 0.75 load factor.
      Map<String, DefaultCostContribution> costFactors = new HashMap<String, DefaultCostContribution>(
            (int) (1.35 * 2 * tasks.size()));

      for (Task task : tasks) {
         // The policy is looked up on the task's resource, not on the task, so tasks on resources
         // without one add nothing.
         Resource resource = task.getResource();
         TaskCostCalculationPolicy policy = (TaskCostCalculationPolicy) resource
               .getPolicyBy("TaskCostCalculationPolicy");
         if (policy == null) {
            continue;
         }
         // Contributions are merged by id, so when two tasks yield the same id the later one
         // overwrites the earlier and only it enters the sum.
         costFactors.putAll(policy.getTargetTaskCosts(resource, task));
      }

      // Unlike orders and resources, an empty map is still stored, so a planned order with no task
      // costs gets an entry with a zero sum.
      double sum = sumCostFactors(costFactors);
      synchronized (taskCostFactors) {
         totalTaskCosts += sum;
         taskCostFactors.put(order.getId(), costFactors);
      }
   }

   @Override
   protected void updateResourceCost(Resource resource) {
      // Removing first takes the old sum out of the total before addResourceCost adds the new one,
      // keeping the total equal to the stored values.
      removeResourceCost(resource);
      addResourceCost(resource);
   }

   @Override
   protected void updateOrderCost(Order order) {
      // Order costs and task costs are both keyed by order id, so an order change refreshes both,
      // each with remove before add.
      removeOrderCost(order);
      addOrderCost(order);
      removeTaskCost(order);
      addTaskCost(order);
   }

   @Override
   protected void removeResourceCost(Resource resource) {
      synchronized (resourceCostFactors) {
         Map<String, DefaultCostContribution> costFactors = resourceCostFactors.remove(resource.getId());
         // Nothing stored means nothing was added to the total, so it stays as it is.
         if (costFactors == null || costFactors.isEmpty()) {
            return;
         }
         // Re-summing the removed map yields what was added, since updateResourceCostFactor moves
         // the total by the same delta it applies to the map.
         double sum = sumCostFactors(costFactors);
         totalResourceCosts -= sum;
      }
   }

   @Override
   protected void removeOrderCost(Order order) {
      synchronized (orderCostFactors) {
         Map<String, DefaultCostContribution> costFactors = orderCostFactors.remove(order.getId());
         if (costFactors == null || costFactors.isEmpty()) {
            return;
         }
         double sum = sumCostFactors(costFactors);
         totalOrderCosts -= sum;
      }
   }

   @Override
   protected void removeTaskCost(Order order) {
      synchronized (taskCostFactors) {
         Map<String, DefaultCostContribution> costFactors = taskCostFactors.remove(order.getId());
         if (costFactors == null || costFactors.isEmpty()) {
            return;
         }
         double sum = sumCostFactors(costFactors);
         totalTaskCosts -= sum;
      }
   }

   /**
    * Flattens all orders' task contributions into a new list built under the lock; the
    * contribution objects themselves are shared with the map.
    */
   public Collection<DefaultCostContribution> getAllTaskCosts() {
      Collection<DefaultCostContribution> collection = null;
      synchronized (taskCostFactors) {
         collection = factorsToCollection(taskCostFactors.values());
      }
      return collection;
   }

   public Collection<DefaultCostContribution> getAllOrderCosts() {
      Collection<DefaultCostContribution> collection = null;
      synchronized (orderCostFactors) {
         collection = factorsToCollection(orderCostFactors.values());
      }
      return collection;
   }

   public Collection<DefaultCostContribution> getAllResourceCosts() {
      Collection<DefaultCostContribution> collection = null;
      synchronized (resourceCostFactors) {
         collection = factorsToCollection(resourceCostFactors.values());
      }
      return collection;
   }

   /**
    * Collects contributions whose type equals the argument from resources, then orders, then
    * tasks, taking each lock in turn rather than all at once, so the result may mix states from
    * different moments.
    */
   public Collection<DefaultCostContribution> getCostByType(String type) {
      ArrayList<DefaultCostContribution> list = new ArrayList<DefaultCostContribution>();
      synchronized (resourceCostFactors) {
         for (Map<String, DefaultCostContribution> value : resourceCostFactors.values()) {
            for (DefaultCostContribution contribution : value.values()) {
               if (contribution.getType().equals(type)) {
                  list.add(contribution);
               }
            }
         }
      }

      synchronized (orderCostFactors) {
         for (Map<String, DefaultCostContribution> value : orderCostFactors.values()) {
            for (DefaultCostContribution contribution : value.values()) {
               if (contribution.getType().equals(type)) {
                  list.add(contribution);
               }
            }
         }
      }

      synchronized (taskCostFactors) {
         for (Map<String, DefaultCostContribution> value : taskCostFactors.values()) {
            for (DefaultCostContribution contribution : value.values()) {
               if (contribution.getType().equals(type)) {
                  list.add(contribution);
               }
            }
         }
         return list;
      }
   }

   /**
    * The order id comes from index 1 of the locator path; an absent order yields an immutable
    * empty map, otherwise a shallow copy so callers cannot alter the stored map.
    */
   public Map<String, DefaultCostContribution> getOrderCost(final Locator locator) {
      synchronized (orderCostFactors) {
         String key = (String) locator.getPath().get(INDEX_ID_ROOT_ELEMENT);
         Map<String, DefaultCostContribution> costFactors = orderCostFactors.get(key);
         if (costFactors == null) {
            return Collections.emptyMap();
         }
         return new HashMap<String, DefaultCostContribution>(costFactors);
      }
   }

   public Map<String, DefaultCostContribution> getResourceCosts(final Locator locator) {
      synchronized (resourceCostFactors) {
         String key = (String) locator.getPath().get(INDEX_ID_ROOT_ELEMENT);
         Map<String, DefaultCostContribution> costFactors = resourceCostFactors.get(key);
         if (costFactors == null) {
            return Collections.emptyMap();
         }
         return new HashMap<String, DefaultCostContribution>(costFactors);
      }
   }

   /**
    * Keeps only the order's task contributions whose locator equals the given locator exactly,
    * keyed by contribution id, so a locator of one task returns just that task's costs.
    */
   public Map<String, DefaultCostContribution> getTaskCosts(final Locator locator) {
      HashMap<String, DefaultCostContribution> result = new HashMap<String, DefaultCostContribution>();
      synchronized (taskCostFactors) {
         String key = (String) locator.getPath().get(INDEX_ID_ROOT_ELEMENT);
         Map<String, DefaultCostContribution> mapOfCosts = taskCostFactors.get(key);
         if (mapOfCosts == null) {
            return Collections.emptyMap();
         }

         for (DefaultCostContribution contribution : mapOfCosts.values()) {
            if (contribution.getLocator().equals(locator)) {
               result.put(contribution.getId(), contribution);
            }
         }
         return result;
      }
   }

   @Override
   public Map<String, DefaultCostContribution> getTaskCostsByOrder(final Locator locator) {
      synchronized (taskCostFactors) {
         String key = (String) locator.getPath().get(INDEX_ID_ROOT_ELEMENT);
         Map<String, DefaultCostContribution> costFactors = taskCostFactors.get(key);
         if (costFactors == null) {
            return Collections.emptyMap();
         }
         return new HashMap<String, DefaultCostContribution>(costFactors);
      }
   }

   /**
    * Holds all three locks, in the order orders, resources, tasks, so the three totals are read at
    * one consistent moment; code that nests these locks must use the same order.
    */
   public double getTotalCost() {
      synchronized (orderCostFactors) {
         synchronized (resourceCostFactors) {
            synchronized (taskCostFactors) {
               return totalOrderCosts + totalResourceCosts + totalTaskCosts;
            }
         }
      }
   }

   public double getTotalOrderCost() {
      synchronized (orderCostFactors) {
         return totalOrderCosts;
      }
   }

   public double getTotalResourceCost() {
      synchronized (resourceCostFactors) {
         return totalResourceCosts;
      }
   }

   public double getTotalTaskCost() {
      synchronized (taskCostFactors) {
         return totalTaskCosts;
      }
   }

   /**
    * Takes no lock itself; callers hold the monitor of the map whose values they pass.
    */
   protected Collection<DefaultCostContribution> factorsToCollection(
         Collection<Map<String, DefaultCostContribution>> collectionOfMaps) {
      List<DefaultCostContribution> list = new ArrayList<DefaultCostContribution>();
      for (Map<String, DefaultCostContribution> map : collectionOfMaps) {
         list.addAll(map.values());
      }
      return list;
   }

   /**
    * For each activity of the resource found from the locator, looks up the task costs of the
    * order named by the activity's root id and keeps those whose locator equals the activity's
    * locator.
    */
   public Collection<DefaultCostContribution> getTaskCostsByResource(final Locator locator) {
      Resource res = BrimerelAgent.getRootObject(locator);
      Collection<Activity> collOfActivities = res.getActivityMap().values();
      // Sized for two contributions per activity; more only make the list grow.
      List<DefaultCostContribution> list = new ArrayList<DefaultCostContribution>(2 * collOfActivities.size());
      synchronized (taskCostFactors) {
         for (Activity act : collOfActivities) {
            Locator actLocator = act.getLocator();
            String rootElement = (String) actLocator.getPath().get(INDEX_ID_ROOT_ELEMENT);
            Map<String, DefaultCostContribution> mapOfCosts = taskCostFactors.get(rootElement);
            if (mapOfCosts != null) {
               for (DefaultCostContribution contribution : mapOfCosts.values()) {
                  if (contribution.getLocator().equals(actLocator)) {
                     list.add(contribution);
                  }
               }
            }
         }
      }
      return list;
   }

   /**
    * Returns a new contribution with the same fields, so changes by the caller do not reach the
    * stored one; a missing order or factor is logged as an error and yields null.
    */
   public DefaultCostContribution getOrderCostFactorByID(final String orderID, final String costFactorID) {
      synchronized (orderCostFactors) {
         Map<String, DefaultCostContribution> coll = orderCostFactors.get(orderID);
         if (coll == null) {
            logger.error("No costs for Order " + orderID);
            return null;
         }
         DefaultCostContribution costContribution = coll.get(costFactorID);
         if (costContribution == null) {
            logger.error("No costs for Order " + orderID + " with factor " + costFactorID);
            return null;
         }
         return new DefaultCostContribution(costContribution.getId(),
               costContribution.getName(), costContribution.getType(), costContribution.getValue(),
               costContribution.getLocator());
      }
   }

   /**
    * Same lookup and copy rule as getOrderCostFactorByID, over resource costs.
    */
   public DefaultCostContribution getResourceCostFactorByID(final String resourceID, final String costFactorID) {
      synchronized (resourceCostFactors) {
         Map<String, DefaultCostContribution> coll = resourceCostFactors.get(resourceID);
         if (coll == null) {
            logger.error("No costs for Resource " + resourceID);
            return null;
         }
         DefaultCostContribution costContribution = coll.get(costFactorID);
         if (costContribution == null) {
            logger.error("No costs for Resource " + resourceID + " with factor " + costFactorID);
            return null;
         }
         return new DefaultCostContribution(costContribution.getId(),
               costContribution.getName(), costContribution.getType(), costContribution.getValue(),
               costContribution.getLocator());
      }
   }

   /**
    * Same lookup and copy rule, over the task costs stored per order.
    */
   public DefaultCostContribution getTaskCostFactorByID(final String orderID, final String costFactorID) {
      synchronized (taskCostFactors) {
         Map<String, DefaultCostContribution> coll = taskCostFactors.get(orderID);
         if (coll == null) {
            logger.error("No task costs for Order " + orderID);
            return null;
         }
         DefaultCostContribution costContribution = coll.get(costFactorID);
         if (costContribution == null) {
            logger.error("No task costs for Order " + orderID + " with factor " + costFactorID);
            return null;
         }
         return new DefaultCostContribution(costContribution.getId(),
               costContribution.getName(), costContribution.getType(), costContribution.getValue(),
               costContribution.getLocator());
      }
   }

   /**
    * The order id is read from the contribution's own locator, so its path must hold the order id
    * at index 1.
    */
   public void updateOrderCostFactor(final DefaultCostContribution cost) {
      String orderID = (String) cost.getLocator().getPath().get(INDEX_ID_ROOT_ELEMENT);
      String costID = cost.getId();
      double value = cost.getValue();

      synchronized (orderCostFactors) {
         Map<String, DefaultCostContribution> costFactors = orderCostFactors.get(orderID);
         // Only existing factors can be replaced; this method never creates an entry, it throws
         // instead.
         if (costFactors == null) {
            throw RSPMessages.newRspMsgEx("Can not update costs for Order " + orderID + " as no costs exist yet!");
         }
         DefaultCostContribution oldFactor = costFactors.get(costID);
         if (oldFactor == null) {
            throw RSPMessages.newRspMsgEx("Can not update costs for Order " + orderID + " with factor " + costID
                  + " as no costs exist yet!");
         }
         // Stores the caller's object itself in place of the old one.
         costFactors.put(costID, cost);
         // The total moves by the difference, so replacing a factor of 40 with one of 55 raises
         // totalOrderCosts by 15.
         double deltaValue = value - oldFactor.getValue();
         totalOrderCosts += deltaValue;
      }
   }

   public void updateResourceCostFactor(final DefaultCostContribution cost) {
      String resID = (String) cost.getLocator().getPath().get(INDEX_ID_ROOT_ELEMENT);
      String costID = cost.getId();
      double value = cost.getValue();

      synchronized (resourceCostFactors) {
         Map<String, DefaultCostContribution> costFactors = resourceCostFactors.get(resID);
         if (costFactors == null) {
            throw RSPMessages.newRspMsgEx("Can not update costs for Resource " + resID + " as no costs exist yet!");
         }
         DefaultCostContribution oldFactor = costFactors.get(costID);
         if (oldFactor == null) {
            throw RSPMessages.newRspMsgEx("Can not update costs for Resource " + resID + " with factor " + costID
                  + " as no costs exist yet!");
         }
         costFactors.put(costID, cost);
         double deltaValue = value - oldFactor.getValue();
         // Same delta rule as for orders, applied to the resource total.
         totalResourceCosts += deltaValue;
      }
   }

   public void updateTaskCostFactor(final DefaultCostContribution cost) {
      // The key is the order id, because task costs are grouped per order rather than per task.
      String orderID = (String) cost.getLocator().getPath().get(INDEX_ID_ROOT_ELEMENT);
      String costID = cost.getId();
      double value = cost.getValue();

      synchronized (taskCostFactors) {
         Map<String, DefaultCostContribution> costFactors = taskCostFactors.get(orderID);
         if (costFactors == null) {
            throw RSPMessages.newRspMsgEx("Can not update costs for task " + cost.getLocator() + " as no costs exist yet!");
         }
         DefaultCostContribution oldFactor = costFactors.get(costID);
         if (oldFactor == null) {
            throw RSPMessages.newRspMsgEx("Can not update costs for task " + cost.getLocator() + " with factor " + costID
                  + " as no costs exist yet!");
         }
         costFactors.put(costID, cost);
         double deltaValue = value - oldFactor.getValue();
         // Same delta rule, applied to the task total.
         totalTaskCosts += deltaValue;
      }
   }

   //
   // RSPComponentLifecycle
   //

   @SuppressWarnings("unchecked")
   @Override
   public boolean initializeRSP() {
      // When the license check fails, false is returned before any map is created, so the maps
      // stay unset.
      if (!RSPContainerHelper.getLicenseHandler().verify(this)) {
         return false;
      }
      workflowMap = (ElementMap<Workflow>) RSPContainerHelper.getWorkflowMap(true);
      taskCostFactors = new HashMap<String, Map<String, DefaultCostContribution>>();
      orderCostFactors = new HashMap<String, Map<String, DefaultCostContribution>>();
      resourceCostFactors = new HashMap<String, Map<String, DefaultCostContribution>>();
      totalOrderCosts = 0;
      totalResourceCosts = 0;
      totalTaskCosts = 0;
      return true;
   }

   @Override
   @SuppressWarnings("unchecked")
   public synchronized boolean runRSP() {
      workflowMap = (ElementMap<Workflow>) RSPContainerHelper.getWorkflowMap(true);
      // Fresh maps and zero totals drop all earlier state before the recount below.
      orderCostFactors = new HashMap<String, Map<String, DefaultCostContribution>>();
      taskCostFactors = new HashMap<String, Map<String, DefaultCostContribution>>();
      resourceCostFactors = new HashMap<String, Map<String, DefaultCostContribution>>();
      totalOrderCosts = 0.0;
      totalResourceCosts = 0.0;
      totalTaskCosts = 0.0;

      // Each order contributes both its own costs and its workflow's task costs; resources follow.
      for (Order order : RSPContainerHelper.getOrderMap(true).asList()) {
         addOrderCost(order);
         addTaskCost(order);
      }
      for (Resource resource : RSPContainerHelper.getResourceMap(true).asList()) {
         addResourceCost(resource);
      }
      // Observers are registered only after the initial fill, so change notifications arrive
      // against fully built totals.
      ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(true);
      observerHandler.addObserver(Resource.class.getName(), this);
      observerHandler.addObserver(Order.class.getName(), this);

      return true;
   }

   @Override
   public boolean shutdownRSP() {
      return true;
   }

   @Override
   public boolean stopRSP() {
      // Only the two observer registrations are removed; maps and totals keep their last values.
      ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(true);
      observerHandler.removeObserver(Resource.class.getName(), this);
      observerHandler.removeObserver(Order.class.getName(), this);
      return true;
   }

   @Override
   public double getTotalByType(String type) {
      Collection<DefaultCostContribution> list = getCostByType(type);
      double total = 0;
      for (DefaultCostContribution contribution : list) {
         total += contribution.getValue();
      }
      return total;
   }

   @Override
   public Collection<String> getTypes() {
      HashSet<String> set = new HashSet<String>();
      synchronized (resourceCostFactors) {
         for (Map<String, DefaultCostContribution> value : resourceCostFactors.values()) {
            for (DefaultCostContribution contribution : value.values()) {
               set.add(contribution.getType());
            }
         }
      }

      synchronized (orderCostFactors) {
         for (Map<String, DefaultCostContribution> value : orderCostFactors.values()) {
            for (DefaultCostContribution contribution : value.values()) {
               set.add(contribution.getType());
            }
         }
      }

      synchronized (taskCostFactors) {
         for (Map<String, DefaultCostContribution> value : taskCostFactors.values()) {
            for (DefaultCostContribution contribution : value.values()) {
               set.add(contribution.getType());
            }
         }
         return set;
      }
   }

}
