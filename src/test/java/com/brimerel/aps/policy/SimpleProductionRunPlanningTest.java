/*
 * Checks SimpleProductionRunPlanning on a supply resource. Consume tasks planned on it with a
 * productionRun number gather into one run order, made from the template named by the resource's
 * orderType. The run's quantity and its list of contributing tasks grow and shrink as consumers
 * are planned and unplanned. The run order's id is the run number, its baking is planned backward
 * to its date, and it is deleted once its last consumer leaves.
 */
package com.brimerel.aps.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimerel.aps.AgentTestSupport;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.DataModelException;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.IntegerParameter;
import com.rsp.core.base.model.parameter.StringListParameter;
import com.rsp.core.base.model.parameter.StringParameter;

import java.util.List;

import org.junit.jupiter.api.Test;

class SimpleProductionRunPlanningTest extends AgentTestSupport {

	/** SUPPLY runs production runs from the order type RUN, whose script bakes backward to its date. */
	private static Resource supply() {
		Resource supply = resource("SUPPLY");
		supply.addPolicy(new SimpleProductionRunPlanning());
		supply.addParameter(new StringParameter("orderType", "orderType", "RUN"));
		resource("R1");
		resource("OVEN");
		// The run's script bakes on OVEN for 2 hours, backward to the run's date.
		script("RS", "backward", task("BAKE", "Produce", "OVEN", 2 * HOUR));
		Order type = order("RUN", "RS", 0);
		type.setType("Template");
		// The template starts with an empty list and a quantity of 0, and the first test checks
		// that both stay so.
		type.addParameter(new StringListParameter("contributingTasks", "contributingTasks", List.of()));
		type.addParameter(new FloatParameter("quantity", "quantity", 0));
		return supply;
	}

	/** Order id: A on R1 for the given hours, then task C of the given type on SUPPLY for run 7. */
	private static void consumer(String id, long hours, String type, double quantity) {
		Task c = task("C", type, "SUPPLY", HOUR);
		// The productionRun value of 7 becomes the run order's id, which run() reads back.
		c.addParameter(new IntegerParameter("productionRun", "productionRun", 7));
		c.getObjectives().addParameter(new FloatParameter("quantity", "quantity", quantity));
		c.getObjectives().addParameter(new StringParameter("direction", "direction", "forward"));
		script("S" + id, "forward", task("A", "Use", "R1", hours * HOUR), c);
		// Consumer orders are dated 10 hours, and their task A on R1 starts from there.
		order(id, "S" + id, 10 * HOUR);
	}

	private static Order run() {
		return RSPContainerHelper.getOrderMap(true).getEntryBy("7");
	}

	@Test
	void theFirstConsumerCreatesAndPlansTheRun() {
		supply();
		consumer("O1", 1, "Consume", -3);

		planOrder("O1");

		Order run = run();
		assertEquals("RUN", run.getType());
		// O1's A runs from 10 to 11 on R1, so C starts at 11, the run's date, where BAKE ends.
		assertEquals(11 * HOUR, run.getDate());
		// The run holds the consumed amount of -3 as a positive 3.
		assertEquals(3.0, run.getParameterBy("quantity").getValue());
		assertEquals(List.of("Workflow/O1/Elements/C"), run.getParameterBy("contributingTasks").getValue());
		assertEquals(PlanningState.PLANNED, run.getState());
		assertEquals(11 * HOUR, taskOf("7", "BAKE").getEnd());
		Order type = RSPContainerHelper.getOrderMap(true).getEntryBy("RUN");
		// The run is built from the template but not written into it, so the template keeps its
		// own values.
		assertEquals(0.0, type.getParameterBy("quantity").getValue());
		assertEquals(List.of(), type.getParameterBy("contributingTasks").getValue());
	}

	@Test
	void aSecondConsumerJoinsTheRunWhichGoesWithItsLastConsumer() {
		supply();
		consumer("O1", 1, "Consume", -3);
		consumer("O2", 3, "Consume", -2);
		planOrder("O1");

		planOrder("O2");
		// The quantity is 3 + 2 = 5, and the list keeps the order in which the consumers were
		// planned.
		assertEquals(5.0, run().getParameterBy("quantity").getValue());
		assertEquals(List.of("Workflow/O1/Elements/C", "Workflow/O2/Elements/C"),
				run().getParameterBy("contributingTasks").getValue());
		// O2's three-hour A follows O1's A on R1 and ends at 14. The run now follows O2's C, its
		// last consumer, so BAKE ends at 14.
		assertEquals(14 * HOUR, taskOf("7", "BAKE").getEnd());

		// Unplanning O1 takes back its 3 and its task, and the run stays planned for O2 alone.
		unplanOrder("O1");
		assertEquals(2.0, run().getParameterBy("quantity").getValue());
		assertEquals(List.of("Workflow/O2/Elements/C"), run().getParameterBy("contributingTasks").getValue());
		assertEquals(PlanningState.PLANNED, run().getState());

		// With no consumer left, the run order, its workflow and OVEN's activity are all removed.
		unplanOrder("O2");
		assertNull(run());
		assertNull(workflow("7"));
		assertTrue(RSPContainerHelper.getResourceMap(true).getEntryBy("OVEN").getActivityMap().isEmpty());
	}

	@Test
	void onlyConsumeTasksJoinARun() {
		supply();
		consumer("O1", 1, "Use", -3);

		// With type Use, no run is made and C is planned on SUPPLY as an ordinary task.
		planOrder("O1");

		assertNull(run());
		assertEquals(PlanningState.PLANNED, taskOf("O1", "C").getState());
	}

	@Test
	void validateRefusesASupplyWithoutItsOrderTypeOrQuantity() {
		Resource supply = supply();
		SimpleProductionRunPlanning policy = new SimpleProductionRunPlanning();
		// Validation passes while the resource has orderType and its template has quantity.
		policy.validate(supply);

		// Removing either piece makes validation fail with DataModelException.
		RSPContainerHelper.getOrderMap(true).getEntryBy("RUN").removeParameterBy("quantity");
		assertThrows(DataModelException.class, () -> policy.validate(supply));
		supply.removeParameterBy("orderType");
		assertThrows(DataModelException.class, () -> policy.validate(supply));
	}
}
