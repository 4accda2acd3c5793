/*
 * Checks TypedCostCalculationHandler, which keeps one running sum per cost type on top of the
 * order, task and resource totals. Each test starts from the planned model, with sums of
 * QuantityCost 50, FixedCost 5, VariableCost 20 and IdleCosts 6. It then follows how plans,
 * removals and factor updates move each sum.
 */
package com.brimerel.aps.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brimerel.aps.AgentTestSupport;
import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.helper.Locator;

import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TypedCostCalculationHandlerTest extends AgentTestSupport {

	private static final double EPSILON = 1e-6;

	private final TypedCostCalculationHandler handler = new TypedCostCalculationHandler();

	private Order o1;

	/**
	 * Starts the handler behind the licence check: initializeRSP creates the per-type sums and
	 * answers the licence's refusal, runRSP collects the costs.
	 */
	@BeforeEach
	void start() {
		o1 = plannedCostModel();
		RSPContainerHelper.putComponent(CostCalculationHandler.KEY, handler);
		assertFalse(handler.initializeRSP());
		handler.runRSP();
	}

	private void assertSums(double quantity, double fixed, double variable, double idle) {
		assertEquals(quantity, handler.getTotalByType("QuantityCost"), EPSILON);
		assertEquals(fixed, handler.getTotalByType("FixedCost"), EPSILON);
		assertEquals(variable, handler.getTotalByType("VariableCost"), EPSILON);
		assertEquals(idle, handler.getTotalByType("IdleCosts"), EPSILON);
	}

	@Test
	void keepsARunningSumPerCostType() {
		assertSums(50, 5, 20, 6);

		// O2 brings 2 times 12.5 = 25 of quantity cost, plus its own T1 with a fixed cost of 5 and
		// a variable cost of 20.
		commit(planning(costedOrder("O2", "S", 10 * HOUR, 2, 12.5)));
		assertSums(75, 10, 40, 6);
		removeOrder(o1);
		assertSums(25, 5, 20, 6);
		Resource r2 = RSPContainerHelper.getResourceMap(true).getEntryBy("R2");
		// With R2 gone, IdleCosts falls to 0 but stays among the types. The total of 50 is 25 + 5
		// + 20.
		RSPContainerHelper.getObserverHandler(true).remove(Resource.class.getName(), r2);
		assertSums(25, 5, 20, 0);
		assertEquals(Set.of("QuantityCost", "FixedCost", "VariableCost", "IdleCosts"), Set.copyOf(handler.getTypes()));
		assertEquals(50, handler.getTotalCost(), EPSILON);
	}

	@Test
	void factorUpdatesMoveTheirTypeSumsByTheDifference() {
		DefaultCostContribution order = handler.getOrderCostFactorByID("O1", "O1");
		order.setValue(65);
		handler.updateOrderCostFactor(order);
		DefaultCostContribution resource = handler.getResourceCostFactorByID("R2", "R2");
		resource.setValue(1);
		handler.updateResourceCostFactor(resource);
		DefaultCostContribution task = handler.getTaskCostFactorByID("O1", taskOf("O1", "T1").getLocator() + "-FixedCost");
		task.setValue(7);
		handler.updateTaskCostFactor(task);

		// Each type sum moves by its own factor's difference. The unchanged VariableCost keeps 20,
		// and the total of 93 counts each changed factor at its new value.
		assertSums(65, 7, 20, 1);
		assertEquals(65 + 7 + 20 + 1, handler.getTotalCost(), EPSILON);
	}

	@Test
	void anUpdateOfAnUnknownFactorIsRefusedAndLeavesTheSums() {
		// Type Bonus was never added and the id Extra is unknown, so all three updates are
		// refused. The sums checked after removing O1 and R2 show the refused updates left them
		// unchanged.
		assertThrows(RSPException.class, () -> handler.updateOrderCostFactor(
				new DefaultCostContribution("Extra", "Extra", "Bonus", 7, o1.getLocator())));
		assertThrows(RSPException.class, () -> handler.updateTaskCostFactor(
				new DefaultCostContribution("Extra", "Extra", "Bonus", 7, taskOf("O1", "T1").getLocator())));
		assertThrows(RSPException.class, () -> handler.updateResourceCostFactor(
				new DefaultCostContribution("Extra", "Extra", "Bonus", 7, new Locator("Resource/R2"))));
		removeOrder(o1);
		assertSums(0, 0, 0, 6);
		Resource r2 = RSPContainerHelper.getResourceMap(true).getEntryBy("R2");
		RSPContainerHelper.getObserverHandler(true).remove(Resource.class.getName(), r2);
		assertSums(0, 0, 0, 0);
		// Bonus does not appear among the types after the refused updates.
		assertEquals(Set.of("QuantityCost", "FixedCost", "VariableCost", "IdleCosts"), Set.copyOf(handler.getTypes()));
	}

	@Test
	void removingATypeNeverAddedIsRefused() {
		// removeContribution takes a type and an amount. A type that has no sum is refused rather
		// than created.
		assertThrows(RSPException.class, () -> handler.removeContribution("Bonus", 7));
	}
}
