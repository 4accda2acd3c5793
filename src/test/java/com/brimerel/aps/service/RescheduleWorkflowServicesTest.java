/*
 * Tests the three reschedule services, which share an argument holding a list of order ids: the
 * plain one, ASAP and JIT. The setup plans O1 (T1 2h on R1, T2 1h on R2) just-in-time to 10h,
 * which puts T1 at 7-9h and T2 at 9-10h. The tests check the times of the tasks and the direction
 * objective each service leaves on the workflow. They also check that an order that cannot be
 * placed is rolled back and named in the result.
 */
package com.brimerel.aps.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimerel.aps.AgentTestSupport;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.service.ServiceResult;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RescheduleWorkflowServicesTest extends AgentTestSupport {

	private Order o1;

	@BeforeEach
	void planOneOrderBackward() {
		resource("R1");
		resource("R2");
		script("S", "forward", task("T1", "Use", "R1", 2 * HOUR), task("T2", "Use", "R2", HOUR));
		o1 = order("O1", "S", 10 * HOUR);
		planJIT("O1");
	}

	private static ServiceResult reschedule(AbstractRescheduleWorkflowService service, String... orderIds)
			throws Exception {
		AbstractRescheduleWorkflowService.Argument argument = service.getArgumentInstance();
		argument.orderIds = List.of(orderIds);
		return service.doService(argument);
	}

	/**
	 * ASAP leaves this objective at forward and JIT at backward; the plain service plans each
	 * workflow by its current value.
	 */
	private static String direction(String orderId) {
		return workflow(orderId).getObjectiveBy("direction").getValueAsString();
	}

	@Test
	void reschedulesEachWorkflowInItsOwnDirection() throws Exception {
		order("O2", "S", 10 * HOUR);
		planJIT("O2");
		((StringParameter) workflow("O2").getObjectiveBy("direction")).setValue("forward");
		o1.setDate(20 * HOUR);

		// The clock is read before the call, giving a lower bound for any start that is planned
		// forward from now.
		long before = System.currentTimeMillis();
		assertEquals(1, reschedule(new RescheduleWorkflowService(), "O1", "O2").getStatus());

		// O1 still plans backward, so moving its date to 20h puts T2 at 19-20h and T1, 2h long, at
		// 17-19h.
		assertEquals(17 * HOUR, taskOf("O1", "T1").getStart());
		assertEquals(20 * HOUR, taskOf("O1", "T2").getEnd());
		// O2 was switched to forward, so it starts no earlier than now, and T2 follows T1 with no
		// gap.
		assertTrue(taskOf("O2", "T1").getStart() >= before);
		assertEquals(taskOf("O2", "T1").getEnd(), taskOf("O2", "T2").getStart());
	}

	@Test
	void asapPlansForwardFromNowAndJitBackToTheOrderDate() throws Exception {
		long before = System.currentTimeMillis();
		assertEquals(1, reschedule(new RescheduleWorkflowASAPService(), "O1").getStatus());
		assertTrue(taskOf("O1", "T1").getStart() >= before);
		assertEquals(taskOf("O1", "T1").getEnd(), taskOf("O1", "T2").getStart());
		assertEquals("forward", direction("O1"));

		assertEquals(1, reschedule(new RescheduleWorkflowJITService(), "O1").getStatus());
		assertEquals(7 * HOUR, taskOf("O1", "T1").getStart());
		assertEquals(10 * HOUR, taskOf("O1", "T2").getEnd());
		assertEquals("backward", direction("O1"));
		assertEquals(PlanningState.PLANNED, o1.getState());
	}

	@Test
	void aFailedPlacementIsUndoneAndListed() throws Exception {
		Resource r3 = resource("R3");
		script("S3", "forward", task("U1", "Use", "R3", HOUR));
		order("O3", "S3", 10 * HOUR);
		planJIT("O3");
		// Without R2 in the map, O1's T2 has no resource to be placed on, so O1 fails while O3 on
		// R3 can still be moved.
		RSPContainerHelper.getResourceMap(true).removeEntry("R2");

		ServiceResult result = reschedule(new RescheduleWorkflowASAPService(), "O1", "O3");

		// Status 2 marks a partial failure, and the text holds the id of the order that failed,
		// here only O1.
		assertEquals(2, result.getStatus());
		assertEquals("O1", result.getText());
		Task t1 = taskOf("O1", "T1");
		// O1 is back as it was: T1 is at 7h, PLANNED, attached to R1 and booked there at 7h, and
		// the workflow's direction is still backward.
		assertEquals(7 * HOUR, t1.getStart());
		assertEquals(PlanningState.PLANNED, t1.getState());
		assertSame(RSPContainerHelper.getResourceMap(true).getEntryBy("R1"), t1.getResource());
		assertEquals(7 * HOUR, t1.getResource().getActivityMap().get(t1.getLocator().toString()).getStart());
		assertEquals("backward", direction("O1"));
		assertEquals("forward", direction("O3"));
		// O3 was still moved: planning forward from now puts its single R3 booking after 10h,
		// where JIT had placed it at 9-10h.
		assertTrue(r3.getActivityMap().values().iterator().next().getStart() > 10 * HOUR);
	}
}
