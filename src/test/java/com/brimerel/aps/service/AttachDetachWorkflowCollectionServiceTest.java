/*
 * Tests services that take a list of order ids and detach the planned tasks of those orders from
 * their resources or attach them back. Before each test, three orders of a two-task script are
 * planned just in time for 10h. The helpers require status 1, so a refused call surfaces as the
 * RSPException that assertRefused inspects. The refusal test shows that a batch containing one
 * ineligible order changes none of its orders.
 */
package com.brimerel.aps.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brimerel.aps.AgentTestSupport;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.constants.ProcessingState;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class AttachDetachWorkflowCollectionServiceTest extends AgentTestSupport {

	private Resource r1;

	private Order o1;

	private Order o2;

	private Order o3;

	@BeforeEach
	void planOrders() {
		r1 = resource("R1");
		resource("R2");
		script("S", "forward", task("T1", "Use", "R1", 2 * HOUR), task("T2", "Use", "R2", HOUR));
		o1 = order("O1", "S", 10 * HOUR);
		o2 = order("O2", "S", 10 * HOUR);
		o3 = order("O3", "S", 10 * HOUR);
		planJIT("O1", "O2", "O3");
	}

	/**
	 * Sets the order ids on the service's argument and requires status 1 from the call.
	 */
	private static void attach(String... ids) {
		AttachWorkflowCollectionService service = new AttachWorkflowCollectionService();
		AttachWorkflowCollectionService.Argument argument = service.getArgumentInstance();
		argument.ids = List.of(ids);
		assertEquals(1, service.doService(argument).getStatus());
	}

	private static void detach(String... ids) {
		DetachWorkflowCollectionService service = new DetachWorkflowCollectionService();
		DetachWorkflowCollectionService.Argument argument = service.getArgumentInstance();
		argument.ids = List.of(ids);
		assertEquals(1, service.doService(argument).getStatus());
	}

	@Test
	void detachTakesTheTasksOffTheirResources() {
		detach("O1");

		Task t1 = taskOf("O1", "T1");
		assertNull(t1.getResource());
		// A detached task and its order both go back to PLANNING, and the resource no longer lists
		// the task under its locator string.
		assertEquals(PlanningState.PLANNING, t1.getState());
		assertEquals(PlanningState.PLANNING, o1.getState());
		assertNull(r1.getActivityMap().get(t1.getLocator().toString()));
	}

	@Test
	void attachPutsDetachedTasksBackInTheirSlots() {
		detach("O1");
		attach("O1");

		Task t1 = taskOf("O1", "T1");
		assertSame(r1, t1.getResource());
		assertEquals(PlanningState.PLANNED, t1.getState());
		assertEquals(PlanningState.PLANNED, o1.getState());
		// The task returns to its former slot at 7h. Planning just in time for 10h put T2 at 9h to
		// 10h and the 2h T1 right before it.
		assertEquals(7 * HOUR, r1.getActivityMap().get(t1.getLocator().toString()).getStart());
	}

	@Test
	void anOrderPastPlannedOrClosedIsRefusedBeforeAnyChange() {
		// O2 is past planned by its planning state and O3 is closed by its processing state; each
		// case has its own refusal key.
		o2.setState(PlanningState.RELEASED);
		o3.setProcessingState(ProcessingState.CLOSED);

		assertRefused("rsp.order.notClearableByState", () -> detach("O1", "O2"));
		assertRefused("rsp.forbiddenByProcessingState", () -> detach("O1", "O3"));
		// O1 is listed first yet is still on R1, so the whole batch is checked before any order is
		// detached.
		assertSame(r1, taskOf("O1", "T1").getResource());

		detach("O1");
		assertRefused("rsp.order.notClearableByState", () -> attach("O1", "O2"));
		assertRefused("rsp.forbiddenByProcessingState", () -> attach("O1", "O3"));
		// The same holds for attach: O1 stays detached after both refusals.
		assertNull(taskOf("O1", "T1").getResource());
	}

	private static void assertRefused(String key, Executable call) {
		assertEquals(key, assertThrows(RSPException.class, call).getKey());
	}
}
