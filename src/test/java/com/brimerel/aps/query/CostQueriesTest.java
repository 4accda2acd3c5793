/*
 * Runs the cost list query and the contribution type query against the planned cost model. Before
 * each test a SimpleCostCalculationHandler is registered under CostCalculationHandler.KEY and
 * started, so the queries read the costs it computed.
 */
package com.brimerel.aps.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.brimerel.aps.AgentTestSupport;
import com.brimerel.aps.handler.CostCalculationHandler;
import com.brimerel.aps.handler.SimpleCostCalculationHandler;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.parameter.FloatParameter;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CostQueriesTest extends AgentTestSupport {

	private static final double EPSILON = 1e-6;

	@BeforeEach
	void startHandler() {
		plannedCostModel();
		SimpleCostCalculationHandler handler = new SimpleCostCalculationHandler();
		RSPContainerHelper.putComponent(CostCalculationHandler.KEY, handler);
		handler.runRSP();
	}

	@Test
	void costListFillsEachTypeAndTheTotal() {
		ParameterBag bag = new ParameterBag("costs", "costs", "CostList");
		bag.addParameter(new FloatParameter("QuantityCost", "QuantityCost", 0));
		bag.addParameter(new FloatParameter("VariableCost", "VariableCost", 0));
		bag.addParameter(new FloatParameter(CostListQuery.KEY_TOTAL, CostListQuery.KEY_TOTAL, 0));

		// The query fills the given bag in place and returns that same bag as the first element of
		// the list.
		List<ParameterBag> result = new CostListQuery(bag).doQuery();

		assertSame(bag, result.get(0));
		assertEquals(50, ((FloatParameter) bag.getParameterBy("QuantityCost")).getValue(), EPSILON);
		assertEquals(20, ((FloatParameter) bag.getParameterBy("VariableCost")).getValue(), EPSILON);
		// The total sums all four contribution types, 50 + 5 + 20 + 6 = 81, so it includes
		// FixedCost and IdleCosts although the bag does not list them.
		assertEquals(50 + 5 + 20 + 6, ((FloatParameter) bag.getParameterBy(CostListQuery.KEY_TOTAL)).getValue(), EPSILON);
	}

	@Test
	void contributionTypesAreTheHandlersTypes() {
		// The handler knows exactly these four contribution types; the order of the query's list
		// is not checked.
		assertEquals(Set.of("QuantityCost", "FixedCost", "VariableCost", "IdleCosts"),
				Set.copyOf(new CostContributionTypesQuery().doQuery()));
	}
}
