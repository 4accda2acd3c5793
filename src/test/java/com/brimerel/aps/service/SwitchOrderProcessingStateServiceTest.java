/*
 * Tests the service that toggles the processing state of the listed orders between OPEN and
 * CLOSED. assertProcessingState requires the order, its workflow and every task in the workflow to
 * carry the same state. The refusal test shows that an unplanned order in the list makes the
 * service throw and undo the switches it has already made. It also shows that
 * SetOrderProcessingStateCommand itself refuses to close an unplanned order, and that calling undo
 * afterwards leaves the order OPEN.
 */
package com.brimerel.aps.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brimerel.aps.AgentTestSupport;
import com.brimerel.aps.command.SetOrderProcessingStateCommand;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.constants.ProcessingState;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SwitchOrderProcessingStateServiceTest extends AgentTestSupport {

	private Order o1;

	@BeforeEach
	void planOneOrder() {
		resource("R1");
		resource("R2");
		script("S", "forward", task("T1", "Use", "R1", 2 * HOUR), task("T2", "Use", "R2", HOUR));
		o1 = order("O1", "S", 10 * HOUR);
		planJIT("O1");
	}

	private static void switchState(String... orderIds) throws Exception {
		SwitchOrderProcessingStateService service = new SwitchOrderProcessingStateService();
		SwitchOrderProcessingStateService.Argument argument = service.getArgumentInstance();
		argument.orderIds = List.of(orderIds);
		assertEquals(1, service.doService(argument).getStatus());
	}

	private void assertProcessingState(ProcessingState state) {
		assertEquals(state, o1.getProcessingState());
		assertEquals(state, workflow("O1").getProcessingState());
		// Each element of the flat list is taken as a Task, which holds because the setup script
		// contains only tasks.
		for (Task task : workflow("O1").<Task> getElementsFlatList()) {
			assertEquals(state, task.getProcessingState());
		}
	}

	@Test
	void switchesAPlannedOrderBetweenOpenAndClosed() throws Exception {
		// A freshly planned order is OPEN, so the first call closes it and the second reopens it.
		switchState("O1");
		assertProcessingState(ProcessingState.CLOSED);

		switchState("O1");
		assertProcessingState(ProcessingState.OPEN);
	}

	@Test
	void anUnplannedOrderIsRefusedAndTheSwitchesBeforeItUndone() {
		// O2 is created but never planned.
		Order o2 = order("O2", "S", 10 * HOUR);

		// O1 comes first in the list, so it is switched before O2 is refused; the check that
		// follows shows O1 back at OPEN.
		RSPException refused = assertThrows(RSPException.class, () -> switchState("O1", "O2"));

		assertEquals("rsp.cannotSetProcessingState", refused.getKey());
		assertProcessingState(ProcessingState.OPEN);

		SetOrderProcessingStateCommand command = new SetOrderProcessingStateCommand();
		command.setOrder(o2);
		command.setProcessingState(ProcessingState.CLOSED);
		assertThrows(RSPException.class, command::doCommand);
		// Undo after the failed doCommand leaves O2 at OPEN.
		command.undo();
		assertEquals(ProcessingState.OPEN, o2.getProcessingState());
	}
}
