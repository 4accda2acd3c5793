/*
 * Tests the order, resource and task cost calculation policies on small models built with the
 * AgentTestSupport helpers. Each test builds a fixture and plans it. It then attaches one policy
 * to the order or resource and compares the map of contribution values the policy returns with
 * figures derived from the fixture's parameters. The orderCosts and taskCosts helpers attach the
 * policy and then read it back by its POLICY_KEY, so the assertions use whatever instance the
 * model holds under that key. The last test checks which missing parameters each policy's validate
 * refuses.
 */
package com.brimerel.aps.policy.costcalculation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimerel.aps.AgentTestSupport;
import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.WorkCalendar;
import com.rsp.core.base.model.parameter.DateParameter;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.planning.policy.workCalendar.PeriodicCalendar;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class CostCalculationTest extends AgentTestSupport {

	/**
	 * Locator of task U in order O's workflow; task cost keys are this locator followed by a
	 * suffix such as "-FixedCost".
	 */
	private static final String U = "Workflow/O/Elements/U";

	private static FloatParameter number(String id, double value) {
		return new FloatParameter(id, id, value);
	}

	/**
	 * Adds a "quantity" objective to the task and returns the same task, so the call can be nested
	 * inside script(...).
	 */
	private static Task quantity(Task task, double quantity) {
		task.getObjectives().addParameter(number("quantity", quantity));
		return task;
	}

	/** Order O from 10h on machine R1: U (Use, 4h, quantity 3), then C (Consume, 1h, quantity 4). */
	private static Order order() {
		// useCost and consumeCost go into R1's own parameters, while fixedCost and variableCost go
		// into its management data. The validate test shows that a value put in the other place
		// counts as missing.
		Resource r1 = resource("R1");
		r1.addParameter(number("useCost", 10));
		r1.addParameter(number("consumeCost", 2));
		r1.getManagementData().addParameter(number("fixedCost", 5));
		r1.getManagementData().addParameter(number("variableCost", 36));
		script("S", "forward", quantity(task("U", "Use", "R1", 4 * HOUR), 3),
				quantity(task("C", "Consume", "R1", HOUR), 4));
		Order order = order("O", "S", 10 * HOUR);
		// Order quantity 4 and unitOrderCost 12.5 feed the quantity order cost: 4 × 12.5 = 50.
		order.addParameter(number("quantity", 4));
		order.getManagementData().addParameter(number("unitOrderCost", 12.5));
		order.addParameter(new DurationParameter("serviceLevel", "serviceLevel", 2 * HOUR));
		order.addParameter(number("penaltyCost", 100));
		return order;
	}

	/**
	 * Reduces each contribution to its value so tests can compare whole maps with Map.of; map
	 * equality does not depend on the TreeMap's key order.
	 */
	private static Map<String, Double> values(Map<String, DefaultCostContribution> costs) {
		Map<String, Double> values = new TreeMap<String, Double>();
		costs.forEach((id, cost) -> values.put(id, cost.getValue()));
		return values;
	}

	/**
	 * Attaches the policy to the order, fetches the policy registered under
	 * OrderCostCalculationPolicy.POLICY_KEY and returns its costs for that order as plain values.
	 */
	private static Map<String, Double> orderCosts(Order order, OrderCostCalculationPolicy policy) {
		order.addPolicy(policy);
		return values(((OrderCostCalculationPolicy) order.getPolicyBy(OrderCostCalculationPolicy.POLICY_KEY))
				.getCosts(order));
	}

	/**
	 * Finds the task in order O and attaches the policy to that task's resource, then asks for the
	 * target or actual costs of the task. The resource comes from the task, so the order must be
	 * planned first.
	 */
	private static Map<String, Double> taskCosts(String taskId, TaskCostCalculationPolicy policy, boolean target) {
		Task task = taskOf("O", taskId);
		task.getResource().addPolicy(policy);
		TaskCostCalculationPolicy attached = (TaskCostCalculationPolicy) task.getResource()
				.getPolicyBy(TaskCostCalculationPolicy.POLICY_KEY);
		return values(target ? attached.getTargetTaskCosts(task.getResource(), task)
				: attached.getActualTaskCosts(task.getResource(), task));
	}

	@Test
	void quantityOrderCost() {
		Order order = order();
		planOrder("O");
		// Only the order's quantity 4 and unitOrderCost 12.5 count here, giving 50; the task
		// quantities play no part.
		assertEquals(Map.of("O", 50.0), orderCosts(order, new QuantityOrderCostCalculation()));
	}

	@Test
	void individualOrderCostSumsUseAndConsumeCosts() {
		Order order = order();
		planOrder("O");
		// 128 splits into 8 for C and 120 for U. The 8 is consumeCost 2 × quantity 4, as the
		// production task test also shows. The 120 matches useCost 10 × 4 hours × quantity 3.
		assertEquals(Map.of("O", 128.0), orderCosts(order, new IndividualOrderCostCalculation()));
	}

	@Test
	void aviationOrderCostIsThePenaltyPastTheServiceLevel() {
		Order order = order();
		planOrder("O");
		// 300 matches penaltyCost 100 for each hour by which the 5 hours of U and C after the
		// order's 10h start exceed the 2h serviceLevel: 100 × (5 − 2).
		assertEquals(Map.of("O", 300.0), orderCosts(order, new AviationHeavyMaintenanceOrderCostCalculation()));
	}

	@Test
	void yieldFallsWithTheDaysBetweenWorkflowEndAndOrderDate() {
		// H1 and AC only need to exist; the yield policy later records H1 as the Hangar of the
		// aircraft task.
		resource("H1");
		resource("AC");
		script("Y", "forward", task("hangar", "Use", "H1", HOUR), task("aircraft", "Use", "AC", HOUR));
		Order order = order("O", "Y", 0);
		order.setType("C-Check");
		order.addParameter(number("yield", 20));
		planOrder("O");
		// Planned forward from 0, the two 1h tasks end at 2h, so moving the order date to 2h plus
		// 10 days makes the gap exactly 10 days.
		order.setDate(2 * HOUR + 10 * 24 * HOUR);

		// The key joins the "Yield (%)" label with the order id. Besides returning the value, the
		// policy writes Yield, the order type as Check, and Hangar onto the aircraft task.
		assertEquals(Map.of("Yield (%)O", 60.65), orderCosts(order, new YieldForOrder()));
		Task aircraft = taskOf("O", "aircraft");
		assertEquals(60.65, aircraft.getParameterBy("Yield").getValue());
		assertEquals("C-Check", aircraft.getParameterBy("Check").getValue());
		assertEquals("H1", aircraft.getParameterBy("Hangar").getValue());
	}

	@Test
	void noOrderCost() {
		Order order = order();
		planOrder("O");
		assertEquals(Map.of(), orderCosts(order, new NoOrderCostCalculation()));
	}

	@Test
	void ordersBeforePlanningHaveNoCost() {
		Order order = order();
		// With yield present every policy has its inputs, so an empty map here comes only from the
		// order never having been planned.
		order.addParameter(number("yield", 20));
		for (OrderCostCalculationPolicy policy : new OrderCostCalculationPolicy[] { new QuantityOrderCostCalculation(),
				new IndividualOrderCostCalculation(), new AviationHeavyMaintenanceOrderCostCalculation(),
				new YieldForOrder() }) {
			// The policy name is the failure message, so a failure names which of the four
			// policies returned costs.
			assertEquals(Map.of(), orderCosts(order, policy), policy.getName());
		}
	}

	/**
	 * R is idle (Capacity 0) from 0 and costed from 1h to 10h at 2 an hour; order O books it from
	 * 2h to 6h, so 5 of the 9 hours are idle, and all 9 once O is unplanned.
	 */
	@Test
	void idleResourceCostCountsTheTimeWithoutCapacity() {
		Resource resource = idleCostedResource("R", 10, 2);
		((DateParameter) resource.getParameterBy("startTime")).setValue(HOUR);
		// Planned backward from the order date 6h, T2 takes 4h to 6h and T1 takes 2h to 4h, which
		// the start assertion confirms for T1.
		script("S", "backward", quantity(task("T1", "Use", "R", 2 * HOUR), 1),
				quantity(task("T2", "Use", "R", 2 * HOUR), 1));
		order("O", "S", 6 * HOUR);
		// The policy was attached by idleCostedResource, so it is read back by key rather than
		// created here.
		ResourceCostCalculationPolicy policy = (ResourceCostCalculationPolicy) resource
				.getPolicyBy(ResourceCostCalculationPolicy.POLICY_KEY);

		planJIT("O");
		assertEquals(2 * HOUR, taskOf("O", "T1").getStart());
		// The 4 booked hours leave 5 of the 9 costed hours idle, at 2 an hour: 5 × 2 = 10.
		assertEquals(Map.of("R", 10.0), values(policy.getCosts(resource)));

		unplanOrder("O");
		// With the bookings gone all 9 hours are idle: 9 × 2 = 18, so the cost follows the current
		// plan on each call.
		assertEquals(Map.of("R", 18.0), values(policy.getCosts(resource)));
	}

	@Test
	void noResourceCost() {
		Resource resource = resource("R1");
		resource.addPolicy(new NoResourceCostCalculation());
		assertTrue(((ResourceCostCalculationPolicy) resource.getPolicyBy(ResourceCostCalculationPolicy.POLICY_KEY))
				.getCosts(resource).isEmpty());
	}

	@Test
	void durationTaskCostWithoutAWorkCalendar() {
		order();
		planOrder("O");
		// Without a work calendar, the variable cost is variableCost 36 times U's raw duration 4 ×
		// HOUR in the model's time unit, with no quantity factor. fixedCost 5 is counted once per
		// task.
		assertEquals(Map.of(U + "-FixedCost", 5.0, U + "-VariableCost", 36.0 * 4 * HOUR),
				taskCosts("U", new DurationTaskCostCalculation(), false));
	}

	@Test
	void resourceTypeDurationTaskCostWithoutAWorkCalendar() {
		order();
		planOrder("O");
		// This policy counts hours and the task quantity instead: 36 × 4 hours × quantity 3 = 432.
		assertEquals(Map.of(U + "-FixedCost", 5.0, U + "-VariableCost", 432.0),
				taskCosts("U", new ResourceTypeDurationTaskCostCalculation(), false));
	}

	@Test
	void productionTaskCostOfAConsumeTask() {
		order();
		planOrder("O");
		// The consume key has no separator between the task locator and "ConsumeCost"; 8 is
		// consumeCost 2 × C's quantity 4.
		assertEquals(Map.of("Workflow/O/Elements/CConsumeCost", 8.0),
				taskCosts("C", new ProductionTaskCostCalculation(), false));
		assertEquals(Map.of(), taskCosts("U", new ProductionTaskCostCalculation(), true));
	}

	@Test
	void noTaskCost() {
		order();
		planOrder("O");
		assertEquals(Map.of(), taskCosts("U", new NoTaskCostCalculation(), true));
		assertEquals(Map.of(), taskCosts("U", new NoTaskCostCalculation(), false));
	}

	@Test
	void withAWorkCalendarOnlyWorkingTimeCounts() {
		order();
		Resource r1 = RSPContainerHelper.getResourceMap(true).getEntryBy("R1");
		// A periodic calendar with the intervals 8h to 11h and 12h to 17h. It is registered in the
		// calendar map and named by R1's workCalendar parameter before planning, so
		// PeriodicCalendar uses it when U is placed.
		WorkCalendar calendar = new WorkCalendar("W", "W", 24 * HOUR, 0);
		calendar.addInterval(8 * HOUR, 11 * HOUR);
		calendar.addInterval(12 * HOUR, 17 * HOUR);
		RSPContainerHelper.getWorkCalendarMap(true).addEntry(calendar);
		r1.addPolicy(new PeriodicCalendar());
		r1.addParameter(new StringParameter("workCalendar", "workCalendar", "W"));
		planOrder("O");

		// Only 3 of U's 4 hours fall in working time. The duration policy therefore gives 36 × 3h
		// in raw units, and the resource type policy gives 36 × 3 hours × quantity 3 = 324.
		assertEquals(36.0 * 3 * HOUR, taskCosts("U", new DurationTaskCostCalculation(), true).get(U + "-VariableCost"));
		assertEquals(324.0, taskCosts("U", new ResourceTypeDurationTaskCostCalculation(), true).get(U + "-VariableCost"));
	}

	@Test
	void theNonRoutineShareIsAddedToTheTargetCost() {
		order();
		planOrder("O");
		// The nonroutine share is set on O's workflow after planning, and the next cost call
		// already takes it into account.
		workflow("O").addParameter(number("nonroutine", 15));

		// The extra entry is 15 percent of the variable cost, 432 × 0.15 = 64.8, keyed by the
		// variable cost key with the prefix "NonRoutine_". The fixed cost gets no such share.
		assertEquals(Map.of(U + "-FixedCost", 5.0, U + "-VariableCost", 432.0, "NonRoutine_" + U + "-VariableCost", 64.8),
				taskCosts("U", new ResourceTypeDurationTaskCostCalculation(), true));
	}

	@Test
	void validateRefusesAMissingParameter() {
		Order order = order();
		Resource r1 = RSPContainerHelper.getResourceMap(true).getEntryBy("R1");
		// Each check first passes on the complete fixture, so the refusal that follows is due only
		// to the one parameter removed.
		new QuantityOrderCostCalculation().validate(order);
		order.getManagementData().removeParameterBy("unitOrderCost");
		assertThrows(RSPException.class, () -> new QuantityOrderCostCalculation().validate(order));

		new DurationTaskCostCalculation().validate(r1);
		r1.getManagementData().removeParameterBy("variableCost");
		assertThrows(RSPException.class, () -> new DurationTaskCostCalculation().validate(r1));

		// R1 as built by order() is already refused by the idle cost policy, with nothing removed.
		assertThrows(RSPException.class, () -> new IdleResourceCostCalculation().validate(r1));

		// produce and consume costs, like the yield, are checked where they are read
		r1.addParameter(number("produceCost", 1));
		new ProductionTaskCostCalculation().validate(r1);
		// Moving consumeCost from R1's own parameters into its management data makes validate
		// refuse R1, so the policy reads that cost only from the resource's own parameters.
		r1.getManagementData().addParameter(r1.removeParameterBy("consumeCost"));
		assertThrows(RSPException.class, () -> new ProductionTaskCostCalculation().validate(r1));

		order.addParameter(number("yield", 20));
		new YieldForOrder().validate(order);
		// Likewise, yield counts only as a parameter of the order itself, not of its management
		// data.
		order.getManagementData().addParameter(order.removeParameterBy("yield"));
		assertThrows(RSPException.class, () -> new YieldForOrder().validate(order));
	}
}
