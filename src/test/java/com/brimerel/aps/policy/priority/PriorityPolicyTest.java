/*
 * Tests the two priority policies that rank orders by the cost of a temporary plan of the order.
 * The fixture prices that plan through the quantity order cost on the order and the resource type
 * task cost on R1. After every priority call, assertNothingLeftPlanned checks that the temporary
 * plan left no workflow, no order state change and no booking on R1. The validate test shows which
 * inputs each policy demands.
 */
package com.brimerel.aps.policy.priority;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimerel.aps.AgentTestSupport;
import com.brimerel.aps.policy.costcalculation.QuantityOrderCostCalculation;
import com.brimerel.aps.policy.costcalculation.ResourceTypeDurationTaskCostCalculation;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.planning.policy.priority.AbstractPriorityPolicy;

import org.junit.jupiter.api.Test;

class PriorityPolicyTest extends AgentTestSupport {

	private static FloatParameter number(String id, double value) {
		return new FloatParameter(id, id, value);
	}

	/**
	 * Order O (quantity 2 at 10 a unit, price 1000) from the script S: U on R1 (2h, quantity 3), then
	 * the given second task. R1 costs 5 a task and 36 an hour and unit.
	 */
	private static Order order(Task second) {
		// The cost policies are attached here because the priority policies price the plan through
		// them, and validate refuses an order without an order cost policy.
		Resource r1 = resource("R1");
		r1.getManagementData().addParameter(number("fixedCost", 5));
		r1.getManagementData().addParameter(number("variableCost", 36));
		r1.addPolicy(new ResourceTypeDurationTaskCostCalculation());
		Task u = task("U", "Use", "R1", 2 * HOUR);
		u.getObjectives().addParameter(number("quantity", 3));
		script("S", "forward", u, second);
		Order order = order("O", "S", 10 * HOUR);
		order.addParameter(number("quantity", 2));
		order.getManagementData().addParameter(number("unitOrderCost", 10));
		order.getManagementData().addParameter(number("priceOfOrder", 1000));
		order.addPolicy(new QuantityOrderCostCalculation());
		return order;
	}

	/**
	 * Attaches the policy and reads it back under the "PriorityPolicy" key before asking for the
	 * order's priority.
	 */
	private static double priority(Order order, AbstractPriorityPolicy policy) {
		order.addPolicy(policy);
		return ((AbstractPriorityPolicy) order.getPolicyBy("PriorityPolicy")).getPriority(order);
	}

	private static void assertNothingLeftPlanned(Order order) {
		assertNull(workflow("O"));
		assertEquals(PlanningState.CREATED, order.getState());
		assertTrue(RSPContainerHelper.getResourceMap(true).getEntryBy("R1").getActivityMap().isEmpty());
	}

	@Test
	void byAscendingCostIsTheNegatedCostOfATemporaryPlan() {
		Order order = order(task("V", "Use", "R1", HOUR));

		// The cost is 246. The order adds 2 × 10 = 20. U adds fixed 5 plus 36 × 2 hours × quantity
		// 3 = 216. V adds only its fixed 5. Lower cost must rank higher, hence the negation.
		assertEquals(-(20 + 5 + 216 + 5), priority(order, new ByAscendingCostCalculationPolicy()));
		assertNothingLeftPlanned(order);
	}

	@Test
	void byYieldIsThePriceLessTheCost() {
		Order order = order(task("V", "Use", "R1", HOUR));

		// The price 1000 less the same cost of 246 gives 754.
		assertEquals(1000 - (20 + 5 + 216 + 5), priority(order, new ByYieldPriority()));
		assertNothingLeftPlanned(order);
	}

	@Test
	void anOrderWhoseWorkflowCannotBePlannedRanksFirstAndLeavesNoPlan() {
		// V names a resource that does not exist, so the temporary plan fails; the priority is
		// then Double.MAX_VALUE and the order still ends with nothing planned.
		Order order = order(task("V", "Use", "MISSING", HOUR));

		assertEquals(Double.MAX_VALUE, priority(order, new ByAscendingCostCalculationPolicy()));
		assertNothingLeftPlanned(order);
	}

	@Test
	void validateRefusesAnOrderWithoutPriceOrOrderCostPolicy() {
		Order order = order(task("V", "Use", "R1", HOUR));
		new ByYieldPriority().validate(order);

		order.getManagementData().removeParameterBy("priceOfOrder");
		assertThrows(RSPException.class, () -> new ByYieldPriority().validate(order));
		Order bare = order("P", "S", 0);
		// Order P is created without the fixture's policies or price, so it lacks the order cost
		// policy that the ascending cost policy requires.
		assertThrows(RSPException.class, () -> new ByAscendingCostCalculationPolicy().validate(bare));
	}
}
