/*
 * Tests the navigators that start from the agent and return the order, resource and task cost
 * contributions held by the registered cost calculation handler. When no handler is registered,
 * each navigator returns an empty list.
 */
package com.brimerel.aps.query.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimerel.aps.AgentTestSupport;
import com.brimerel.aps.handler.CostCalculationHandler;
import com.brimerel.aps.handler.SimpleCostCalculationHandler;
import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.RSPContainerHelper;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CostNavigatorsTest extends AgentTestSupport {

	private static final double EPSILON = 1e-6;

	@BeforeEach
	void buildModel() {
		plannedCostModel();
	}

	@Test
	void navigateFromTheAgentToTheHandlersCosts() {
		// The handler is registered inside this test, not in buildModel, so the second test runs
		// without one.
		SimpleCostCalculationHandler handler = new SimpleCostCalculationHandler();
		RSPContainerHelper.putComponent(CostCalculationHandler.KEY, handler);
		handler.runRSP();

		List<DefaultCostContribution> orderCosts = new AgentToOrderCostNavigator().perform();
		List<DefaultCostContribution> resourceCosts = new AgentToResourceCostNavigator().perform();
		List<DefaultCostContribution> taskCosts = new AgentToTaskCostNavigator().perform();

		assertEquals(1, orderCosts.size());
		assertEquals(50, orderCosts.get(0).getValue(), EPSILON);
		assertEquals(1, resourceCosts.size());
		assertEquals(6, resourceCosts.get(0).getValue(), EPSILON);
		// The two task contributions sum to 25, the fixed 5 and variable 20 that the cost list
		// query also reports; which entry comes first is not relied on.
		assertEquals(2, taskCosts.size());
		assertEquals(25, taskCosts.get(0).getValue() + taskCosts.get(1).getValue(), EPSILON);
	}

	@Test
	void withoutARegisteredHandlerThereAreNoCosts() {
		assertTrue(new AgentToOrderCostNavigator().perform().isEmpty());
		assertTrue(new AgentToResourceCostNavigator().perform().isEmpty());
		assertTrue(new AgentToTaskCostNavigator().perform().isEmpty());
	}
}
