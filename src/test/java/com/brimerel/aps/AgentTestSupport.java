package com.brimerel.aps;

import com.brimerel.aps.service.PlanOrdersJITService;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Script;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.base.model.parameter.StringParameter;

import java.util.List;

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
	 * Plans the orders backward to their dates through PlanOrdersJITService.
	 */
	protected static void planJIT(String... orderIds) {
		PlanOrdersJITService service = new PlanOrdersJITService();
		PlanOrdersJITService.Argument argument = service.getArgumentInstance();
		argument.idList = List.of(orderIds);
		service.doService(argument);
	}
}
