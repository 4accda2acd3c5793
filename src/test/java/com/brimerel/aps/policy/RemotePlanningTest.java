/*
 * Checks RemotePlanning and MultiAgentRemotePlanning. They plan a master Consume task by creating
 * a slave order from a template and planning it, and they link the master and slave tasks through
 * locator parameters. masterSide builds the master model and slaveSide builds the slave template.
 * Tests cover planning, unplanning and failures on either side, and a change request from the
 * slave that moves its master task.
 */
package com.brimerel.aps.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimerel.aps.AgentTestSupport;
import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.IntegerParameter;
import com.rsp.core.base.model.parameter.Parameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.helper.Locator;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Master and slave sides run on the one stand-in agent; its remote calls run as if on another.
 */
class RemotePlanningTest extends AgentTestSupport {

	/**
	 * Property names are built from the RemotePlanning class name. The masterIP and masterPort
	 * that the first test finds on the slave order match the values set here.
	 */
	private static final String REGISTRY = RemotePlanning.class.getName() + ".registry.";

	@BeforeEach
	void registry() {
		System.setProperty(REGISTRY + "address", "127.0.0.1");
		System.setProperty(REGISTRY + "port", "4711");
	}

	@AfterEach
	void clearRegistry() {
		// Cleared after each test so that the properties do not carry over to other tests in the
		// same JVM.
		System.clearProperty(REGISTRY + "address");
		System.clearProperty(REGISTRY + "port");
	}

	private static Task with(Task task, Parameter<?>... objectives) {
		// Adds each parameter to the task's objectives and returns the same task, so calls can
		// nest inside task().
		for (Parameter<?> objective : objectives) {
			task.getObjectives().addParameter(objective);
		}
		return task;
	}

	private static StringParameter string(String id, String value) {
		return new StringParameter(id, id, value);
	}

	/** Slave template TPL: P, then the slave Consume task SC on RS, planned backward to the date. */
	private static void slaveSide() {
		resource("RP");
		resource("RS").addPolicy(new RemotePlanning());
		script("SS", "backward", task("P", "Produce", "RP", 2 * HOUR),
				with(task("SC", "Consume", "RS", HOUR), string("remoteType", "slave")));
		Order template = order("TPL", "SS", 0);
		template.setType("Template");
		// The template carries empty link parameters, which the first test finds filled in on the
		// slave order. masterPort and quantity start at 0.
		for (String id : new String[] { "remoteType", "masterIP", "masterTaskLocator", "slaveTaskLocator" }) {
			template.addParameter(string(id, ""));
		}
		template.addParameter(new IntegerParameter("masterPort", "masterPort", 0));
		template.addParameter(new FloatParameter("quantity", "quantity", 0));
	}

	/** Master order M: A on R1, then the master Consume task C on RM, whose script SUB follows it. */
	private static Task masterSide(RemotePlanning policy, String type) {
		resource("R1");
		resource("RX");
		Resource rm = resource("RM");
		rm.addPolicy(policy);
		// RM names SUB, the script of the sub-workflow that appears after the remote task.
		rm.addParameter(string("script", "SUB"));
		script("SUB", "forward", with(task("X", "Use", "RX", HOUR / 2), string("direction", "forward")));
		// The quantity of -3 is copied unchanged to the slave order, as the first test checks.
		Task c = with(task("C", type, "RM", HOUR), string("remoteType", "master"),
				string("slaveOrderTemplateLocator", "Order/TPL"), string("slaveIP", "127.0.0.1"),
				new IntegerParameter("slavePort", "slavePort", 4712), string("slaveTaskLocator", ""),
				new FloatParameter("quantity", "quantity", -3));
		script("MS", "forward", task("A", "Use", "R1", HOUR), c);
		// M carries an empty slaveTaskLocator, which planning fills in.
		order("M", "MS", 0).addParameter(string("slaveTaskLocator", ""));
		return c;
	}

	private static List<Order> slaveOrders() {
		// Slave orders are recognised by the type Remote_Order, which neither templates nor master
		// orders carry.
		return RSPContainerHelper.getOrderMap(true).asList().stream()
				.filter(order -> order.getType().equals("Remote_Order")).toList();
	}

	private static Object value(Order order, String id) {
		return order.getParameterBy(id).getValue();
	}

	@Test
	void masterTaskPlansItsSlaveOrderAndThenItsSubWorkflow() {
		slaveSide();
		masterSide(new RemotePlanning(), "Consume");

		// A runs from 0 to 1 hour on R1, then C runs from 1 to 2 hours on RM.
		planOrder("M");

		assertEquals(1, slaveOrders().size());
		Order slave = slaveOrders().get(0);
		assertEquals(PlanningState.PLANNED, slave.getState());
		// The slave order's date is C's end, 2 hours, and its backward script ends SC exactly
		// there.
		assertEquals(2 * HOUR, slave.getDate());
		assertEquals("Workflow/M/Elements/C", value(slave, "masterTaskLocator"));
		assertEquals("127.0.0.1", value(slave, "masterIP"));
		assertEquals(4711, value(slave, "masterPort"));
		assertEquals(-3.0, value(slave, "quantity"));
		Task sc = taskOf(slave.getId(), "SC");
		assertEquals(2 * HOUR, sc.getEnd());
		String slaveTask = sc.getLocator().toString();
		// The same slave task locator ends up in the slave order, in M and in C's objectives.
		assertEquals(slaveTask, value(slave, "slaveTaskLocator"));
		assertEquals(slaveTask, value(RSPContainerHelper.getOrderMap(true).getEntryBy("M"), "slaveTaskLocator"));
		assertEquals(slaveTask, taskOf("M", "C").getObjectiveBy("slaveTaskLocator").getValue());
		// The sub-workflow is C's id with the suffix _subWorkflow, nested in M's elements. X
		// starts at C's end, 2 hours, and lasts one hour rather than the half hour SUB gives it.
		Task x = (Task) BrimerelAgent.getAgentObject(new Locator("Workflow/M/Elements/C_subWorkflow/Elements/X"));
		assertEquals(PlanningState.PLANNED, x.getState());
		assertEquals(2 * HOUR, x.getStart());
		assertEquals(HOUR, x.getDuration());
	}

	@Test
	void unplanningTheMasterTaskAnnulsTheSlaveOrderAndKeepsTheTask() {
		slaveSide();
		masterSide(new RemotePlanning(), "Consume");
		planOrder("M");
		String slaveId = slaveOrders().get(0).getId();

		// Unplanning M removes the slave order and its workflow and frees RS. Task C stays in M's
		// workflow, reset to CREATED.
		unplanOrder("M");

		assertTrue(slaveOrders().isEmpty());
		assertNull(workflow(slaveId));
		assertTrue(RSPContainerHelper.getResourceMap(true).getEntryBy("RS").getActivityMap().isEmpty());
		assertEquals(PlanningState.CREATED, taskOf("M", "C").getState());
	}

	@Test
	void onlyConsumeTasksArePlannedRemotely() {
		slaveSide();
		masterSide(new RemotePlanning(), "Use");

		// With type Use, no slave order and no sub-workflow appear, and M plans and unplans like a
		// plain order.
		planOrder("M");
		assertTrue(slaveOrders().isEmpty());
		assertEquals(PlanningState.PLANNED, workflow("M").getState());
		assertNull(workflow("M").getElementBy("C_subWorkflow"));

		unplanOrder("M");
		assertEquals(PlanningState.CREATED, workflow("M").getState());
	}

	@Test
	void aFailureOnTheSlaveFailsTheMasterPlanningWithItsMessage() {
		slaveSide();
		// Adding the template locator again points C at Order/NONE, a template that does not
		// exist.
		with(masterSide(new RemotePlanning(), "Consume"), string("slaveOrderTemplateLocator", "Order/NONE"));

		RSPException e = assertThrows(RSPException.class, () -> planOrder("M"));

		// The slave's message is wrapped in the master's message. The master planning is rolled
		// back too, leaving no workflow M and RM free.
		assertEquals("Planning the remote service failed due to underlying exception on slave host: "
				+ "The Order template with the id Order/NONE was not found!", e.getMessage());
		assertNull(workflow("M"));
		assertTrue(RSPContainerHelper.getResourceMap(true).getEntryBy("RM").getActivityMap().isEmpty());
	}

	@Test
	void aFailureInTheSubWorkflowAnnulsTheSlaveOrder() {
		slaveSide();
		masterSide(new RemotePlanning(), "Consume");
		// With RX gone, X in the sub-workflow cannot be placed. The exception names X through its
		// id property, and the slave order, already planned by then, is removed again.
		RSPContainerHelper.getResourceMap(true).removeEntry("RX");

		RSPException e = assertThrows(RSPException.class, () -> planOrder("M"));

		assertEquals("X", e.getProperties().get("id"));
		assertTrue(slaveOrders().isEmpty());
		assertNull(workflow("M"));
	}

	@Test
	void aRefusedMasterTaskLeavesTheSlaveLocatorOfAnOrderPlannedBefore() {
		slaveSide();
		masterSide(new RemotePlanning(), "Consume");
		planOrder("M");
		String slaveTask = (String) value(RSPContainerHelper.getOrderMap(true).getEntryBy("M"), "slaveTaskLocator");
		// C3 has neither slaveOrderTemplateLocator nor quantity, and its planning is refused. M's
		// links and its one slave order must survive that.
		script("MS3", "forward", with(task("C3", "Consume", "RM", HOUR), string("remoteType", "master"),
				string("slaveIP", "127.0.0.1"), new IntegerParameter("slavePort", "slavePort", 4712)));
		order("M3", "MS3", 0).addParameter(string("slaveTaskLocator", ""));

		assertThrows(RSPException.class, () -> planOrder("M3"));

		assertEquals(slaveTask, value(RSPContainerHelper.getOrderMap(true).getEntryBy("M"), "slaveTaskLocator"));
		assertEquals(slaveTask, taskOf("M", "C").getObjectiveBy("slaveTaskLocator").getValue());
		assertEquals(1, slaveOrders().size());
	}

	/** Master order M2: A, C2, B on plain resources; slave order SL from TPL's script pointing at C2. */
	private static Order slaveOrderOfAPlainMasterTask() {
		slaveSide();
		resource("R1");
		resource("RC");
		// RC has no policy, so C2 is planned as a plain task: A runs 0..1, C2 1..2 and B 2..3
		// hours.
		script("MS2", "forward", task("A", "Use", "R1", HOUR), task("C2", "Consume", "RC", HOUR),
				task("B", "Use", "R1", HOUR));
		order("M2", "MS2", 0);
		planOrder("M2");
		// SL uses the slave script SS, dated 5 hours, and points at C2 through masterTaskLocator.
		Order slave = order("SL", "SS", 5 * HOUR);
		for (String[] p : new String[][] { { "remoteType", "slave" }, { "masterIP", "127.0.0.1" },
				{ "masterTaskLocator", "Workflow/M2/Elements/C2" }, { "slaveTaskLocator", "" } }) {
			slave.addParameter(string(p[0], p[1]));
		}
		slave.addParameter(new IntegerParameter("masterPort", "masterPort", 4711));
		return slave;
	}

	@Test
	void aSlaveChangeRequestMovesTheMasterTaskToTheSlaveStart() {
		Order slave = slaveOrderOfAPlainMasterTask();
		// With changeRequestFrom set to Slave, the slave's plan leads and the master task follows
		// it.
		slave.addParameter(string("changeRequestFrom", "Slave"));

		planOrder("SL");

		// Planning backward from 5 hours, SC runs 4..5. So C2 moves to start at 4, B follows at 5,
		// and A, which comes before C2, stays at 0. The change request is removed afterwards.
		assertEquals(4 * HOUR, taskOf("SL", "SC").getStart());
		assertEquals(4 * HOUR, taskOf("M2", "C2").getStart());
		assertEquals(5 * HOUR, taskOf("M2", "B").getStart());
		assertEquals(0, taskOf("M2", "A").getStart());
		assertFalse(slave.hasParameter("changeRequestFrom"));
		assertEquals("Workflow/SL/Elements/SC", value(slave, "slaveTaskLocator"));
	}

	@Test
	void unplanningTheSlaveTaskRemovesTheMasterTask() {
		slaveOrderOfAPlainMasterTask();
		planOrder("SL");

		// Without a change request, unplanning SL deletes C2 from M2. B closes up to follow A at 1
		// hour, and M2 stays PLANNED.
		unplanOrder("SL");

		assertNull(workflow("M2").getElementBy("C2"));
		assertEquals(HOUR, taskOf("M2", "B").getStart());
		assertEquals(PlanningState.PLANNED, workflow("M2").getState());
		assertTrue(RSPContainerHelper.getResourceMap(true).getEntryBy("RC").getActivityMap().isEmpty());
	}

	@Test
	void multiAgentPlanningRoutesToTheAgentResourceOfTheDependentTask() {
		slaveSide();
		Task c = masterSide(new MultiAgentRemotePlanning(), "Consume");
		// The agent resource is found by the dependent task's resource plus "_" plus agentType. A
		// runs on R1, so the resource is R1_slave, whose ip and port end up in C's slaveIP and
		// slavePort.
		c.addParameter(string("dependentTaskId", "A"));
		c.addParameter(string("agentType", "slave"));
		Resource agent = resource("R1_slave");
		agent.addParameter(string("ip", "10.0.0.2"));
		agent.addParameter(new IntegerParameter("port", "port", 4799));

		planOrder("M");

		assertEquals("10.0.0.2", taskOf("M", "C").getObjectiveBy("slaveIP").getValue());
		assertEquals(4799, taskOf("M", "C").getObjectiveBy("slavePort").getValue());
		assertEquals(1, slaveOrders().size());
		assertEquals(PlanningState.PLANNED, slaveOrders().get(0).getState());
	}

	@Test
	void multiAgentPlanningFailsWithoutTheDependentTaskOrTheAgentResource() {
		slaveSide();
		Task c = masterSide(new MultiAgentRemotePlanning(), "Consume");
		c.addParameter(string("agentType", "slave"));
		// Without dependentTaskId, the lookup uses C's own resource RM, giving RM_slave, which
		// does not exist.
		RSPException e = assertThrows(RSPException.class, () -> planOrder("M"));
		assertEquals("The agentResource with id RM_slave is not Present.", e.getMessage());

		// A dependentTaskId that names no task in M fails with its own message. Neither failure
		// leaves a slave order or a workflow for M.
		c.addParameter(string("dependentTaskId", "Z"));
		e = assertThrows(RSPException.class, () -> planOrder("M"));
		assertEquals("The dependentTask with Id Z not found in the workflow with Id M", e.getMessage());

		assertTrue(slaveOrders().isEmpty());
		assertNull(workflow("M"));
	}
}
