/*
 * Tests the two services that act on a master task named by its locator: one re-plans it to a new
 * start, the other removes it. Each test starts from order O1, planned just-in-time against a 10h
 * date, with T2 on R2 as the master task. The helpers run a service and require status 1, and the
 * tests then check start times and R2's bookings. The lock test holds R2's lock, and then O1's, on
 * other threads to show that both services then change nothing.
 */
package com.brimerel.aps.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimerel.aps.AgentTestSupport;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.helper.Locator;

import java.util.concurrent.locks.Lock;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

/**
 * The services a slave calls on its master: re-plan the master task, remove it.
 */
class RemoteTaskServicesTest extends AgentTestSupport {

	/**
	 * Locator text of T2 in workflow O1, which is also the key of T2's booking in R2's activity
	 * map.
	 */
	private static final String MASTER_TASK = "Workflow/O1/Elements/T2";

	private Resource r2;

	/**
	 * O1: T1 5-7h, master task T2 7-8h, its sub-workflow (S1 8-9h), T3 9-10h.
	 */
	@BeforeEach
	void planMasterOrder() {
		resource("R1");
		r2 = resource("R2");
		Workflow subWorkflow = new Workflow("T2_subWorkflow", "T2_subWorkflow", "Workflow");
		subWorkflow.addElement(task("S1", "Use", "R2", HOUR));
		script("S", "forward", task("T1", "Use", "R1", 2 * HOUR), task("T2", "Consume", "R2", HOUR), subWorkflow,
				task("T3", "Use", "R1", HOUR));
		order("O1", "S", 10 * HOUR);
		planJIT("O1");
	}

	/**
	 * Status 1 is required even when a lock is held, so the service reports success while leaving
	 * the task as it was.
	 */
	private static void replan(long masterTaskStartTime) throws Exception {
		RePlanSlaveTaskService service = new RePlanSlaveTaskService();
		RePlanSlaveTaskService.Argument argument = service.getArgumentInstance();
		argument.masterTaskLocator = new Locator(MASTER_TASK);
		argument.masterTaskStartTime = masterTaskStartTime;
		assertEquals(1, service.doService(argument).getStatus());
	}

	/**
	 * Unlike the replan argument, which takes a Locator, this argument takes the locator as plain
	 * text.
	 */
	private static void remove() {
		RemoveRemoteTaskService service = new RemoveRemoteTaskService();
		RemoveRemoteTaskService.Argument argument = service.getArgumentInstance();
		argument.masterTaskLocator = MASTER_TASK;
		assertEquals(1, service.doService(argument).getStatus());
	}

	@Test
	void replanShiftsTheMasterTaskAndTheElementsAfterIt() throws Exception {
		replan(3 * HOUR);

		Task t2 = taskOf("O1", "T2");
		// T1 keeps 5h although it now ends at 7h, after T2 starts, because only the master task
		// and what follows it move. T3 goes from 9h to 5h, the same 4 hours that T2 moves from 7h
		// to 3h (T2 3-4h, S1 4-5h).
		assertEquals(5 * HOUR, taskOf("O1", "T1").getStart());
		assertEquals(3 * HOUR, t2.getStart());
		assertEquals(5 * HOUR, taskOf("O1", "T3").getStart());
		// R2's booking, keyed by the master task's locator, moves with the task.
		assertEquals(3 * HOUR, r2.getActivityMap().get(MASTER_TASK).getStart());
		// The lock test checks that this marker is absent when nothing was changed.
		assertTrue(t2.hasParameter("changeRequestFrom"));
	}

	@Test
	void removeTakesOutTheMasterTaskAndItsSubWorkflowAndReplans() {
		remove();

		Workflow o1 = workflow("O1");
		assertNull(o1.getElementBy("T2"));
		assertNull(o1.getElementBy("T2_subWorkflow"));
		// With T2 and S1 gone, O1 is planned again against its 10h date: T3 stays at 9-10h, and
		// T1, 2h long, moves from 5h to 7h so that it ends where T3 starts.
		assertEquals(7 * HOUR, taskOf("O1", "T1").getStart());
		assertEquals(9 * HOUR, taskOf("O1", "T3").getStart());
		// Both R2 bookings, T2's and S1's, are gone.
		assertTrue(r2.getActivityMap().isEmpty());
	}

	/** A service that took the held lock would block for good, so the test runs on a thread of its own. */
	@Test
	@Timeout(value = 10, threadMode = ThreadMode.SEPARATE_THREAD)
	void aLockedResourceOrWorkflowIsLeftAlone() throws Exception {
		holdElsewhere(r2.getLock());
		replan(3 * HOUR);
		// T2 is still at its planned 7h and unmarked, although the service answered with status 1.
		assertEquals(7 * HOUR, taskOf("O1", "T2").getStart());
		assertFalse(taskOf("O1", "T2").hasParameter("changeRequestFrom"));

		holdElsewhere(workflow("O1").getLock());
		remove();
		assertNotNull(workflow("O1").getElementBy("T2"));
		// R2 still holds two bookings, T2's and S1's.
		assertEquals(2, r2.getActivityMap().size());
	}

	/**
	 * Takes the lock on another thread, which ends holding it.
	 */
	private static void holdElsewhere(Lock lock) throws InterruptedException {
		Thread holder = new Thread(lock::lock);
		holder.start();
		holder.join();
	}
}
