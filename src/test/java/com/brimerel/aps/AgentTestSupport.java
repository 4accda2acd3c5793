package com.brimerel.aps;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.Command;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Script;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.transaction.RSPTransaction;
import com.rsp.core.planning.command.PlanOrderCommand;
import com.rsp.core.planning.command.UnplanWorkflowCommand;

import org.junit.jupiter.api.BeforeEach;

/**
 * Builds small models on the stand-in agent; every test starts on an empty agent.
 */
public abstract class AgentTestSupport {

	protected static final long HOUR = 3_600_000L;

	@BeforeEach
	void resetAgent() {
		RSPContainerHelper.reset();
	}

	protected static Resource resource(String id) {
		Resource resource = new Resource(id, id, "Machine");
		RSPContainerHelper.getResourceMap(true).addEntry(resource);
		return resource;
	}

	protected static Task task(String id, String type, String resourceId, long duration) {
		Task task = new Task(id, id, type, resourceId);
		task.getObjectives().addParameter(new DurationParameter("duration", "duration", duration));
		return task;
	}

	protected static Script script(String id, String direction, WorkflowElement... elements) {
		Script script = new Script(id, id);
		script.getObjectives().addParameter(new StringParameter("direction", "direction", direction));
		for (WorkflowElement element : elements) {
			script.addElement(element);
		}
		RSPContainerHelper.getScriptMap(true).addEntry(script);
		return script;
	}

	protected static Order order(String id, String scriptId, long date) {
		Order order = new Order(id, id, "Order");
		order.setDate(date);
		order.addParameter(new StringParameter("script", "script", scriptId));
		RSPContainerHelper.getOrderMap(true).addEntry(order);
		return order;
	}

	protected static Workflow workflow(String id) {
		return RSPContainerHelper.getWorkflowMap(true).getEntryBy(id);
	}

	protected static Task taskOf(String orderId, String taskId) {
		return (Task) workflow(orderId).getElementBy(taskId);
	}

	/**
	 * Plans the order as the agent does, in a transaction: its workflow is created from its script
	 * and placed by the planning engine; a failed placement throws.
	 */
	protected static void planOrder(String orderId) {
		PlanOrderCommand command = new PlanOrderCommand();
		command.setOrder(RSPContainerHelper.getOrderMap(true).getEntryBy(orderId));
		command.setExceptionOnError(true);
		commit(command);
	}

	/**
	 * Unplans the order's workflow in a transaction.
	 */
	protected static void unplanOrder(String orderId) {
		UnplanWorkflowCommand command = new UnplanWorkflowCommand();
		command.setWorkflow(workflow(orderId));
		commit(command);
	}

	private static void commit(Command command) {
		RSPTransaction transaction = new RSPTransaction();
		transaction.addCommand(command);
		transaction.commit();
	}
}
