/*
 * Checks that SimpleCostCalculationHandler collects order, task and resource cost factors when it
 * starts, and then keeps its totals in step with later changes. Each test builds a model with
 * AgentTestSupport, starts the handler and then makes changes, either by committing transactions
 * or by calling the observer handler directly. assertTotals then compares the three partial
 * totals, and checks that the grand total equals their sum.
 */
package com.brimerel.aps.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimerel.aps.AgentTestSupport;
import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.handler.ObserverHandler;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.helper.Locator;

import java.util.Set;

import org.junit.jupiter.api.Test;

class SimpleCostCalculationHandlerTest extends AgentTestSupport {

	/**
	 * Tolerance for the cost sums, which are built from per-millisecond rates such as 10 per hour
	 * divided by HOUR.
	 */
	private static final double EPSILON = 1e-6;

	private final SimpleCostCalculationHandler handler = new SimpleCostCalculationHandler();

	/** Starts the handler as the agent does once the licence check is behind it. */
	private void start() {
		RSPContainerHelper.putComponent(CostCalculationHandler.KEY, handler);
		handler.runRSP();
	}

	private void assertTotals(double orders, double tasks, double resources) {
		assertEquals(orders, handler.getTotalOrderCost(), EPSILON);
		assertEquals(tasks, handler.getTotalTaskCost(), EPSILON);
		assertEquals(resources, handler.getTotalResourceCost(), EPSILON);
		assertEquals(orders + tasks + resources, handler.getTotalCost(), EPSILON);
	}

	@Test
	void collectsCostsWhenRunAndFollowsTheAgentsReports() {
		Order o1 = plannedCostModel();
		Order o2 = costedOrder("O2", "S", 10 * HOUR, 2, 12.5);
		Resource r2 = RSPContainerHelper.getResourceMap(true).getEntryBy("R2");
		start();

		// The order cost is O1's quantity 4 times 12.5 = 50. The task costs are T1's fixed 5 plus
		// 2 hours at 10 = 20. The resource cost is R2's 3 idle hours at 2 = 6.
		assertTotals(50, 5 + 20, 6);
		Locator t1 = taskOf("O1", "T1").getLocator();
		assertEquals(50, handler.getOrderCost(o1.getLocator()).get("O1").getValue(), EPSILON);
		assertEquals(6, handler.getResourceCosts(r2.getLocator()).get("R2").getValue(), EPSILON);
		// Each task carries two factors, and each factor's id is the task locator with its cost
		// type appended.
		assertEquals(Set.of(t1 + "-FixedCost", t1 + "-VariableCost"), handler.getTaskCosts(t1).keySet());
		assertEquals(2, handler.getTaskCostsByOrder(o1.getLocator()).size());
		// Only O1 is planned so far, so R1 holds just T1's two factors.
		assertEquals(2, handler.getTaskCostsByResource(new Locator("Resource/R1")).size());
		assertEquals(5, handler.getTaskCostFactorByID("O1", t1 + "-FixedCost").getValue(), EPSILON);
		assertEquals(20, handler.getTotalByType("VariableCost"), EPSILON);
		assertEquals(Set.of("QuantityCost", "FixedCost", "VariableCost", "IdleCosts"), Set.copyOf(handler.getTypes()));

		// O2 adds 2 times 12.5 = 25, plus its own T1 costing 5 + 20. That gives 75 and 50, while
		// R2's idle cost stays the same.
		commit(planning(o2));
		assertTotals(75, 50, 6);
		ObserverHandler observers = RSPContainerHelper.getObserverHandler(true);
		// O1 is removed and re-added through the observer handler alone, without a transaction.
		// Its 50 and 25 leave the totals and then return.
		observers.remove(Order.class.getName(), o1);
		assertTotals(25, 25, 6);
		observers.add(Order.class.getName(), o1);
		assertTotals(75, 50, 6);
		// Removing O1 through a transaction gives the same totals as the removal through the
		// observer handler.
		removeOrder(o1);
		assertTotals(25, 25, 6);

		// R3 is idle for 1 hour at 4, which adds 4 to R2's 6.
		Resource r3 = idleCostedResource("R3", 1, 4);
		observers.add(Resource.class.getName(), r3);
		assertTotals(25, 25, 10);
		((FloatParameter) r3.getParameterBy("unitCost")).setValue(8.0 / HOUR);
		observers.update(Resource.class.getName(), r3);
		assertTotals(25, 25, 14);
		observers.remove(Resource.class.getName(), r2);
		assertTotals(25, 25, 8);
	}

	@Test
	void templatesAreNotCosted() {
		resource("R1");
		// R2 and O1 are typed Template. So although O1 is planned and R2 has an idle cost policy,
		// neither adds anything, and R1 has no cost policy at all.
		idleCostedResource("R2", 3, 2).setType("Template");
		script("S", "forward", task("T1", "Use", "R1", HOUR));
		Order template = costedOrder("O1", "S", 0, 4, 12.5);
		template.setType("Template");
		commit(planning(template));
		start();

		assertTotals(0, 0, 0);
		assertTrue(handler.getAllOrderCosts().isEmpty());
		assertTrue(handler.getAllResourceCosts().isEmpty());
	}

	@Test
	void aWorkflowNotFullyPlannedHasNoTaskCosts() {
		taskCostedResource("R1", 5, 10);
		// T2 names resource MISSING, which is not in the resource map, so the workflow cannot be
		// fully placed. planning() does not set exceptionOnError, so the commit does not throw.
		script("S", "forward", task("T1", "Use", "R1", HOUR), task("T2", "Use", "MISSING", HOUR));
		Order o1 = costedOrder("O1", "S", 0, 4, 12.5);
		start();

		commit(planning(o1));
		// Not even the order's quantity cost appears.
		assertTotals(0, 0, 0);
		assertTrue(handler.getTaskCostsByOrder(o1.getLocator()).isEmpty());
	}

	@Test
	void factorUpdatesMoveTheTotalsByTheDifference() {
		plannedCostModel();
		start();

		// The order and resource factors are looked up by the id of their object. The task factor
		// is looked up by the task locator plus "-FixedCost".
		DefaultCostContribution order = handler.getOrderCostFactorByID("O1", "O1");
		order.setValue(65);
		handler.updateOrderCostFactor(order);
		DefaultCostContribution resource = handler.getResourceCostFactorByID("R2", "R2");
		resource.setValue(1);
		handler.updateResourceCostFactor(resource);
		String fixedCost = taskOf("O1", "T1").getLocator() + "-FixedCost";
		DefaultCostContribution task = handler.getTaskCostFactorByID("O1", fixedCost);
		task.setValue(7);
		handler.updateTaskCostFactor(task);

		// Each update moves its total by the difference. The order goes from 50 to 65, the fixed
		// task cost from 5 to 7 (so tasks are 7 + 20 = 27), and the resource from 6 to 1.
		assertTotals(65, 27, 1);
		assertEquals(7, handler.getTaskCostFactorByID("O1", fixedCost).getValue(), EPSILON);
	}

	@Test
	void anUpdateOfAnUnknownFactorIsRefused() {
		Order o1 = plannedCostModel();
		start();

		Locator t1 = taskOf("O1", "T1").getLocator();
		// Each refused factor has the id Extra, which is unknown in its map, even though its type
		// and locator exist.
		assertThrows(RSPException.class, () -> handler.updateOrderCostFactor(
				new DefaultCostContribution("Extra", "Extra", "QuantityCost", 7, o1.getLocator())));
		assertThrows(RSPException.class, () -> handler.updateTaskCostFactor(
				new DefaultCostContribution("Extra", "Extra", "FixedCost", 7, t1)));
		assertThrows(RSPException.class, () -> handler.updateResourceCostFactor(
				new DefaultCostContribution("Extra", "Extra", "IdleCosts", 7, new Locator("Resource/R2"))));
		assertEquals(Set.of("O1"), handler.getOrderCost(o1.getLocator()).keySet());
		assertEquals(2, handler.getTaskCostsByOrder(o1.getLocator()).size());
		assertEquals(Set.of("R2"), handler.getResourceCosts(new Locator("Resource/R2")).keySet());

		// After the removal, the order and task totals fall to zero and R2's 6 remains.
		removeOrder(o1);
		assertTotals(0, 0, 6);
	}
}
