/*
 * Tests the ASAP plan order list service, and runs both list services against template orders and
 * failing plans. ASAP planning ignores the script's direction and the order date and plans the
 * workflow forward from the current time. Both services skip a template order when breakOnError is
 * off. With breakOnError on, the batch throws and the order listed before the template is left
 * without a workflow. A planning step that throws leaves no workflow and no booking.
 */
package com.brimerel.aps.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimerel.aps.AgentTestSupport;
import com.brimerel.aps.policy.RemotePlanning;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.planning.service.PlanOrderListService;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class PlanOrdersASAPServiceTest extends AgentTestSupport {

	@Test
	void plansEachOrderForwardFromNow() throws Exception {
		resource("R1");
		Resource r2 = resource("R2");
		// The script says backward, yet the test expects the workflow to be planned forward.
		script("S", "backward", task("T1", "Use", "R1", 2 * HOUR), task("T2", "Use", "R2", HOUR));
		Order o1 = order("O1", "S", 10 * HOUR);

		PlanOrdersASAPService service = new PlanOrdersASAPService();
		PlanOrdersASAPService.Argument argument = service.getArgumentInstance();
		argument.idList = List.of("O1");
		// The clock is read before the call so that T1's start can be bracketed by readings on
		// both sides.
		long before = System.currentTimeMillis();
		assertEquals(1, service.doService(argument).getStatus());

		Task t1 = taskOf("O1", "T1");
		Task t2 = taskOf("O1", "T2");
		assertTrue(t1.getStart() >= before && t1.getStart() <= System.currentTimeMillis());
		// T2 follows T1 with no gap and keeps its 1h duration.
		assertEquals(t1.getEnd(), t2.getStart());
		assertEquals(HOUR, t2.getDuration());
		assertSame(r2, t2.getResource());
		assertEquals("forward", workflow("O1").getObjectiveBy("direction").getValueAsString());
		assertEquals(PlanningState.PLANNED, o1.getState());
	}

	/**
	 * Both services extend PlanOrderListService and share its Argument, so each parameterized test
	 * runs once per service.
	 */
	static Stream<PlanOrderListService> planOrderListServices() {
		return Stream.of(new PlanOrdersASAPService(), new PlanOrdersJITService());
	}

	@ParameterizedTest
	@MethodSource("planOrderListServices")
	void aTemplateStopsTheBatchWithBreakOnErrorAndIsSkippedWithout(PlanOrderListService service) throws Exception {
		resource("R1");
		script("S", "forward", task("T1", "Use", "R1", HOUR));
		order("O1", "S", 10 * HOUR);
		order("TPL", "S", 10 * HOUR).setType("Template");

		PlanOrderListService.Argument argument = service.getArgumentInstance();
		argument.idList = List.of("O1", "TPL");
		argument.breakOnError = true;
		// With breakOnError the template makes the call throw, and O1, listed before it, has no
		// workflow afterwards.
		assertThrows(RSPException.class, () -> service.doService(argument));
		assertNull(workflow("O1"));

		argument.breakOnError = false;
		// Without breakOnError the template is skipped, O1 is planned, and the call still reports
		// status 1.
		assertEquals(1, service.doService(argument).getStatus());
		assertEquals(PlanningState.PLANNED, workflow("O1").getState());
		assertNull(workflow("TPL"));
	}

	/** R1 plans remotely, and its Consume task names no remote type, so planning throws. */
	@ParameterizedTest
	@MethodSource("planOrderListServices")
	void aPlanningThatThrowsWithoutBreakOnErrorUndoesTheOrdersWorkflow(PlanOrderListService service) throws Exception {
		Resource r1 = resource("R1");
		r1.addPolicy(new RemotePlanning());
		script("S", "forward", task("T1", "Consume", "R1", HOUR));
		order("O1", "S", 10 * HOUR);

		PlanOrderListService.Argument argument = service.getArgumentInstance();
		argument.idList = List.of("O1");
		// The status is 1 even though planning threw; the order's workflow and R1's bookings are
		// both removed.
		assertEquals(1, service.doService(argument).getStatus());
		assertNull(workflow("O1"));
		assertTrue(r1.getActivityMap().isEmpty());
	}
}
