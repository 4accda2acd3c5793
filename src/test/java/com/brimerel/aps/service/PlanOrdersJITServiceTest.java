/*
 * Tests the JIT plan order list service, which plans each workflow backward so that its last task
 * ends at the order date. When a task cannot be placed, the order's workflow is removed and the
 * order returns to CREATED while the call still reports status 1. With breakOnError, one failure
 * also removes the orders planned earlier in the same call.
 */
package com.brimerel.aps.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brimerel.aps.AgentTestSupport;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.constants.PlanningState;

import java.util.List;

import org.junit.jupiter.api.Test;

class PlanOrdersJITServiceTest extends AgentTestSupport {

	@Test
	void plansEachOrderBackwardToItsDate() throws Exception {
		resource("R1");
		resource("R2");
		// The script says forward, but JIT planning replaces the direction with backward.
		script("S", "forward", task("T1", "Use", "R1", 2 * HOUR), task("T2", "Use", "R2", HOUR));
		order("O1", "S", 10 * HOUR);

		PlanOrdersJITService service = new PlanOrdersJITService();
		PlanOrdersJITService.Argument argument = service.getArgumentInstance();
		argument.idList = List.of("O1");
		assertEquals(1, service.doService(argument).getStatus());

		Task t1 = taskOf("O1", "T1");
		Task t2 = taskOf("O1", "T2");
		// T2 ends at the order date 10h and starts at 9h; the 2h T1 ends where T2 starts, so it
		// starts at 7h.
		assertEquals(9 * HOUR, t2.getStart());
		assertEquals(10 * HOUR, t2.getEnd());
		assertEquals(7 * HOUR, t1.getStart());
		assertSame(RSPContainerHelper.getResourceMap(true).getEntryBy("R1"), t1.getResource());
		assertEquals("backward", workflow("O1").getObjectiveBy("direction").getValueAsString());
		assertEquals(PlanningState.PLANNED, RSPContainerHelper.getOrderMap(true).getEntryBy("O1").getState());
	}

	@Test
	void failedPlacementUndoesTheOrdersWorkflow() throws Exception {
		resource("R1");
		// T1 names a resource that does not exist, while T2 on R1 could be placed on its own.
		script("S", "forward", task("T1", "Use", "MISSING", HOUR), task("T2", "Use", "R1", HOUR));
		order("O1", "S", 10 * HOUR);

		PlanOrdersJITService service = new PlanOrdersJITService();
		PlanOrdersJITService.Argument argument = service.getArgumentInstance();
		argument.idList = List.of("O1");
		assertEquals(1, service.doService(argument).getStatus());

		assertNull(workflow("O1"));
		// R1 holds no booking, so nothing of the failed workflow remains, and the order is back to
		// CREATED.
		assertEquals(0, RSPContainerHelper.getResourceMap(true).getEntryBy("R1").getActivityMap().size());
		assertEquals(PlanningState.CREATED, RSPContainerHelper.getOrderMap(true).getEntryBy("O1").getState());
	}

	@Test
	void withBreakOnErrorAFailedPlacementUndoesTheWholeBatch() throws Exception {
		resource("R1");
		script("S", "forward", task("T1", "Use", "R1", HOUR));
		script("BAD", "forward", task("T1", "Use", "MISSING", HOUR));
		Order o1 = order("O1", "S", 10 * HOUR);
		order("O2", "BAD", 10 * HOUR);

		PlanOrdersJITService service = new PlanOrdersJITService();
		PlanOrdersJITService.Argument argument = service.getArgumentInstance();
		argument.idList = List.of("O1", "O2");
		argument.breakOnError = true;
		assertThrows(RSPException.class, () -> service.doService(argument));

		// O1 was planned from its own valid script, yet its workflow and booking are gone and it
		// is CREATED again.
		assertNull(workflow("O1"));
		assertNull(workflow("O2"));
		assertEquals(0, RSPContainerHelper.getResourceMap(true).getEntryBy("R1").getActivityMap().size());
		assertEquals(PlanningState.CREATED, o1.getState());
	}
}
