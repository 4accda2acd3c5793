/*
 * Tests the service a slave uses to plan a copy of a template order for a master. Before each
 * test, the RemotePlanning registry address and port are set as system properties, and they are
 * restored afterwards. A second setup builds template TPL, whose backward script ends with a
 * Consume task on a RemotePlanning resource. The argument helper fills the request as the master
 * would, reading the address and port back through RSPConfig. The service copies the template into
 * a "Remote_Order" and plans the copy so its consume task ends at the plan date. It then reports
 * that task's locator, end, duration and quantity.
 */
package com.brimerel.aps.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brimerel.aps.AgentTestSupport;
import com.brimerel.aps.policy.RemotePlanning;
import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.init.RSPConfig;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.IntegerParameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.helper.Locator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlanRemoteOrderServiceTest extends AgentTestSupport {

	/**
	 * The class name serves as the section prefix under which RSPConfig finds the RemotePlanning
	 * settings, as the system property keys built from it show.
	 */
	private static final String SETTINGS = RemotePlanning.class.getName();

	/** The registry address of this machine, as the master's settings give it. */
	private static final String THIS_MACHINE = "127.0.0.1";

	/**
	 * Values the properties had before the test, or null when unset, as returned by
	 * System.setProperty.
	 */
	private String formerAddress;

	private String formerPort;

	private Order template;

	@BeforeEach
	void pointTheRegistryAtThisMachine() {
		formerAddress = System.setProperty(SETTINGS + ".registry.address", THIS_MACHINE);
		formerPort = System.setProperty(SETTINGS + ".registry.port", "4711");
	}

	@AfterEach
	void restoreTheRegistrySettings() {
		restore(SETTINGS + ".registry.address", formerAddress);
		restore(SETTINGS + ".registry.port", formerPort);
	}

	/**
	 * Puts back a saved value, or clears the property when there was none, so no setting leaks
	 * into later tests.
	 */
	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/**
	 * A slave template whose consume task, on a resource with RemotePlanning, ends at the plan date.
	 */
	@BeforeEach
	void slaveTemplate() {
		resource("R1").addPolicy(new RemotePlanning());
		resource("R2");
		Task consume = task("C", "Consume", "R1", HOUR);
		// remoteType names the slave type, which RemotePlanning on R1 needs on a Consume task;
		// quantity 5 matches the request.
		consume.getObjectives().addParameter(new StringParameter("remoteType", "remoteType", "slave"));
		consume.getObjectives().addParameter(new FloatParameter("quantity", "quantity", 5));
		script("S", "backward", task("P", "Make", "R2", 2 * HOUR), consume);
		template = order("TPL", "S", 0);
		template.setType("Template");
		// Placeholder parameters that the copy receives filled in from the request; the tests read
		// masterTaskLocator, masterIP and slaveTaskLocator on the copy.
		for (String id : new String[] { "remoteType", "masterIP", "masterTaskLocator", "slaveTaskLocator" }) {
			template.addParameter(new StringParameter(id, id, "?"));
		}
		template.addParameter(new IntegerParameter("masterPort", "masterPort", 0));
		template.addParameter(new FloatParameter("quantity", "quantity", 0));
	}

	/**
	 * The argument as the master's RemotePlanning fills it.
	 */
	private static PlanRemoteOrderService.Argument argument(PlanRemoteOrderService service, String templateLocator) {
		PlanRemoteOrderService.Argument argument = service.getArgumentInstance();
		argument.templateLocator = templateLocator;
		// The null defaults are never used here, because the properties set before each test
		// supply both values.
		argument.masterIpAdress = RSPConfig.getProperty(SETTINGS, "registry.address", null);
		argument.masterPort = RSPConfig.getPropertyInt(SETTINGS, "registry.port", null);
		argument.masterTaskLocator = "Workflow/M1/Elements/C";
		argument.masterOrderId = "M1";
		// The consume task must end at planDate 10h, so the backward script places P on R2 before
		// it.
		argument.planDate = 10 * HOUR;
		argument.quantity = 5;
		return argument;
	}

	@Test
	void plansACopyOfTheTemplateAndReturnsItsConsumeTask() throws Exception {
		PlanRemoteOrderService service = new PlanRemoteOrderService();
		PlanRemoteOrderService.Result result = (PlanRemoteOrderService.Result) service
				.doService(argument(service, "Order/TPL"));

		assertEquals(1, result.getStatus());
		// The returned locator resolves through the agent to the copy's task C, and that task's
		// order id leads to the copied order.
		Task consume = (Task) BrimerelAgent.getAgentObject(new Locator(result.getConsumeTaskLocator()));
		assertEquals("C", consume.getId());
		assertEquals(10 * HOUR, result.getConsumeTaskEnd());
		assertEquals(HOUR, result.getConsumeTaskDuration());
		assertEquals(5, result.getConsumeTaskQuantity(), 0);
		Order copy = RSPContainerHelper.getOrderMap(true).getEntryBy(consume.getOrderNetId());
		assertEquals("Remote_Order", copy.getType());
		assertEquals(PlanningState.PLANNED, copy.getState());
		assertEquals("Workflow/M1/Elements/C", copy.getParameterBy("masterTaskLocator").getValueAsString());
		assertEquals(THIS_MACHINE, copy.getParameterBy("masterIP").getValueAsString());
		assertEquals(result.getConsumeTaskLocator(), copy.getParameterBy("slaveTaskLocator").getValueAsString());
		// The template itself is never planned; only its copy gets a workflow.
		assertNull(workflow("TPL"));
	}

	@Test
	void aMissingTemplateOrScriptIsRefused() {
		PlanRemoteOrderService service = new PlanRemoteOrderService();
		assertEquals("The Order template with the id Order/NONE was not found!",
				assertThrows(RSPException.class, () -> service.doService(argument(service, "Order/NONE"))).getMessage());

		((StringParameter) template.getParameterBy("script")).setValue("NONE");
		assertEquals("The script NONE does not exist!",
				assertThrows(RSPException.class, () -> service.doService(argument(service, "Order/TPL"))).getMessage());

		// Neither failure leaves a copy or a workflow behind; only the template order remains.
		assertEquals(1, RSPContainerHelper.getOrderMap(true).asList().size());
		assertEquals(0, RSPContainerHelper.getWorkflowMap(true).asList().size());
	}
}
