package com.brimerel.aps.handler;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.AgentObserver;
import com.rsp.core.helper.Locator;

import java.util.Collection;
import java.util.Map;

/**
 * Cost calculation handler defines the essential set of API methods for calculating total/final
 * costs for a Resource, Order or Task and methods for retrieving and updating all cost related
 * information
 *
 */
public interface CostCalculationHandler extends AgentObserver {

    /**
     * This is the {@link CostCalculationHandler} identifier key
     */
    public static final String KEY = "CostCalculationHandler";

    /**
     * @return {@code double} the total calculated cost
     */
    public double getTotalCost();

    /**
     * @return {@code double} the calculated resource cost
     */
    public double getTotalResourceCost();

    /**
     * @return {@code double} the calculated task cost
     */
    public double getTotalTaskCost();

    /**
     * @return {@code double} the calculated order cost
     */
    public double getTotalOrderCost();

    /**
     * @param costType
     * @return {@link Collection} of {@link DefaultCostContribution} for the specified cost factor type
     */
    public Collection<DefaultCostContribution> getCostByType(String costType);

    /**
     * @param costType
     * @return {@code double} the total calculated cost for the specified type
     */
    public double getTotalByType(String costType);

    /**
     * @return {@link Collection} of type information
     */
    public Collection<String> getTypes();

    /**
     * @return {@link Collection} of all calculated task costs
     */
    public Collection<DefaultCostContribution> getAllTaskCosts();

    /**
     * Returns the task costs for the order defined by the locator
     */
    public Map<String, DefaultCostContribution> getTaskCostsByOrder(Locator locator);

    /**
     * Returns the task costs for the resource defined by the locator
     */
    public Collection<DefaultCostContribution> getTaskCostsByResource(Locator locator);

    /**
     * Returns all cost factor for the task defined by the locator
     *
     * @param locator
     * @return {@link Map} containing all cost factors for this task
     */
    public Map<String, DefaultCostContribution> getTaskCosts(Locator locator);

    /**
     * @return {@link Collection} containing all order costs
     */
    public Collection<DefaultCostContribution> getAllOrderCosts();

    /**
     * @return {@link Collection} containing all resource costs
     */
    public Collection<DefaultCostContribution> getAllResourceCosts();

    /**
     * Returns all cost factors for the order defined by the locator
     *
     * @param locator
     * @return {@link Map} containing all cost factors for this order
     */
    public Map<String, DefaultCostContribution> getOrderCost(Locator locator);

    /**
     * Returns all cost factors for the resource defined by the locator
     *
     * @param locator
     * @return {@link Map} containing all cost factors for this resource
     */
    public Map<String, DefaultCostContribution> getResourceCosts(Locator locator);

    /**
     * Returns a single cost factor with the given id for the given resource
     *
     * @param id
     * @param resourceId
     * @return {@link DefaultCostContribution} or <code>null</code> if none was found
     */
    public DefaultCostContribution getResourceCostFactorByID(String id, String resourceId);

    /**
     * Returns a single cost factor with the given id for the given order
     *
     * @param id
     * @param orderId
     * @return {@link DefaultCostContribution} or <code>null</code> if none was found
     */
    public DefaultCostContribution getOrderCostFactorByID(String id, String orderId);

    /**
     * Returns a single cost factor with the given id for the given task
     *
     * @param id
     * @param taskId
     * @return {@link DefaultCostContribution} or <code>null</code> if none was found
     */
    public DefaultCostContribution getTaskCostFactorByID(String id, String taskId);

    /**
     * Updates the given {@link DefaultCostContribution}
     *
     * @param contribution
     */
    public void updateResourceCostFactor(DefaultCostContribution contribution);

    /**
     * Updates the given {@link DefaultCostContribution}
     *
     * @param contribution
     */
    public void updateOrderCostFactor(DefaultCostContribution contribution);

    /**
     * Updates the given {@link DefaultCostContribution}
     *
     * @param contribution
     */
    public void updateTaskCostFactor(DefaultCostContribution contribution);
}
