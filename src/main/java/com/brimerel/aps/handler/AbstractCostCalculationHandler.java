/*
 * Base for cost handlers that receive change notifications for observed objects and route them by
 * type name to abstract hooks for resource and order costs. A Resource name reaches the resource
 * hooks. An Order name reaches the order hooks and, on add and remove, also the task hooks for
 * that order. Any other type name is ignored. Batch methods apply the same routing to each element
 * in list order.
 */
package com.brimerel.aps.handler;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.model.IObservable;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractCostCalculationHandler implements CostCalculationHandler {

    /**
     * One static logger shared by all subclasses.
     */
    protected static Logger logger = Logger.getLogger(AbstractCostCalculationHandler.class);

    /**
     * Adds the value of every contribution in the map; for values 2.5 and 4.0 the result is 6.5,
     * an empty map gives 0.0 and a null map throws a NullPointerException.
     */
    protected double sumCostFactors(Map<String, DefaultCostContribution> costFactors) {
        double cost = 0.0;
        for (DefaultCostContribution entry : costFactors.values()) {
            cost += entry.getValue();
        }

        return cost;
    }

    /**
     * The hooks are package-private, so concrete handlers must be in this package.
     */
    abstract void addResourceCost(Resource resource);

    abstract void removeResourceCost(Resource resource);

    abstract void updateResourceCost(Resource resource);

    abstract void addOrderCost(Order order);

    abstract void removeOrderCost(Order order);

    abstract void updateOrderCost(Order order);

    abstract void removeTaskCost(Order order);

    abstract void addTaskCost(Order order);

    /**
     * class4Type is compared with the exact fully qualified class name, so the name of a subtype
     * does not match and the event is dropped; the cast assumes the observable matches the name.
     */
    @Override
    public void add(String class4Type, IObservable observable) {
        if (class4Type.equals(Resource.class.getName())) {
            addResourceCost((Resource) observable);
        } else if (class4Type.equals(Order.class.getName())) {
            // Order cost is added before the task costs of the same order.
            addOrderCost((Order) observable);
            addTaskCost((Order) observable);
        }
    }

    @Override
    public void addAll(String class4Type, List<? extends IObservable> observables) {
        if (class4Type.equals(Resource.class.getName())) {
            for (IObservable observable : observables) {
                addResourceCost((Resource) observable);
            }
        } else if (class4Type.equals(Order.class.getName())) {
            for (IObservable observable : observables) {
                addOrderCost((Order) observable);
                addTaskCost((Order) observable);
            }
        }
    }

    @Override
    public void remove(String class4Type, IObservable observable) {
        if (class4Type.equals(Resource.class.getName())) {
            removeResourceCost((Resource) observable);
        } else if (class4Type.equals(Order.class.getName())) {
            removeOrderCost((Order) observable);
            removeTaskCost((Order) observable);
        }
    }

    @Override
    public void removeAll(String class4Type, List<? extends IObservable> observables) {
        if (class4Type.equals(Resource.class.getName())) {
            for (IObservable observable : observables) {
                removeResourceCost((Resource) observable);
            }
        } else if (class4Type.equals(Order.class.getName())) {
            for (IObservable observable : observables) {
                removeOrderCost((Order) observable);
                removeTaskCost((Order) observable);
            }
        }
    }

    /**
     * Updates only touch order and resource costs; task costs are not recalculated here.
     */
    @Override
    public void update(String class4Type, IObservable observable) {
        if (class4Type.equals(Resource.class.getName())) {
            updateResourceCost((Resource) observable);
        } else if (class4Type.equals(Order.class.getName())) {
            updateOrderCost((Order) observable);
        }
    }

    @Override
    public void updateAll(String class4Type, List<? extends IObservable> observables) {
        if (class4Type.equals(Resource.class.getName())) {
            for (IObservable observable : observables) {
                updateResourceCost((Resource) observable);
            }
        } else if (class4Type.equals(Order.class.getName())) {
            for (IObservable observable : observables) {
                updateOrderCost((Order) observable);
            }
        }
    }

    /**
     * Reported exceptions are ignored.
     */
    @Override
    public void handleException(Exception e) {

    }

    /**
     * Input changes are only logged at error level and otherwise have no effect.
     */
    @Override
    public void inputChanged(String class4Type, Collection<? extends IObservable> inputs) {
        logger.error("Called, but not implemented");
    }
}
