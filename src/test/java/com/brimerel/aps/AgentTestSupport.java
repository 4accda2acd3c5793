package com.brimerel.aps;

import com.brimerel.aps.policy.costcalculation.DurationTaskCostCalculation;
import com.brimerel.aps.policy.costcalculation.IdleResourceCostCalculation;
import com.brimerel.aps.policy.costcalculation.QuantityOrderCostCalculation;
import com.brimerel.aps.service.PlanOrdersJITService;
import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.Command;
import com.rsp.core.base.command.RemoveOrderCommand;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Script;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.base.model.parameter.DateParameter;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.model.stateVariable.FloatState;
import com.rsp.core.base.model.stateVariable.FloatValue;
import com.rsp.core.base.transaction.RSPTransaction;
import com.rsp.core.planning.command.ClearWorkflowCommand;
import com.rsp.core.planning.command.PlanOrderCommand;
import com.rsp.core.planning.command.UnplanWorkflowCommand;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;

/**
 * Builds small models on the stand-in agent; every test starts on an empty agent.
 */
public abstract class AgentTestSupport {

	/**
	 * An hour in milliseconds (60 × 60 × 1000), the unit of every date, duration and time in these
	 * tests.
	 */
	protected static final long HOUR = 3_600_000L;

	@BeforeEach
	void resetAgent() {
		// Ids such as R1, S and O1 are reused by every test, so anything left in the container
		// from an earlier test would collide with them.
		RSPContainerHelper.reset();
	}

	protected static Resource resource(String id) {
		Resource resource = new Resource(id, id, "Machine");
		// A task finds its resource through this map by id, so a task naming an unregistered id
		// cannot be placed.
		RSPContainerHelper.getResourceMap(true).addEntry(resource);
		return resource;
	}

	protected static Task task(String id, String type, String resourceId, long duration) {
		Task task = new Task(id, id, type, resourceId);
		// The duration is in milliseconds; pass a multiple of HOUR.
		task.getObjectives().addParameter(new DurationParameter("duration", "duration", duration));
		return task;
	}

	protected static Script script(String id, String direction, WorkflowElement... elements) {
		Script script = new Script(id, id);
		script.getObjectives().addParameter(new StringParameter("direction", "direction", direction));
		for (WorkflowElement element : elements) {
			// Elements are added in the order given, which is their order in the workflow.
			script.addElement(element);
		}
		RSPContainerHelper.getScriptMap(true).addEntry(script);
		return script;
	}

	protected static Order order(String id, String scriptId, long date) {
		Order order = new Order(id, id, "Order");
		order.setDate(date);
		// Planning builds the order's workflow from the script registered under this id.
		order.addParameter(new StringParameter("script", "script", scriptId));
		RSPContainerHelper.getOrderMap(true).addEntry(order);
		return order;
	}

	protected static Workflow workflow(String id) {
		// Workflows are keyed by their order's id; the tests expect null once an order's planning
		// has failed or been annulled.
		return RSPContainerHelper.getWorkflowMap(true).getEntryBy(id);
	}

	protected static Task taskOf(String orderId, String taskId) {
		// The cast holds only for elements that are tasks.
		return (Task) workflow(orderId).getElementBy(taskId);
	}

	/**
	 * A resource whose tasks cost a fixed amount each plus an amount per hour
	 * (DurationTaskCostCalculation).
	 */
	protected static Resource taskCostedResource(String id, double fixedCost, double costPerHour) {
		Resource resource = resource(id);
		resource.getManagementData().addParameter(new FloatParameter("fixedCost", "fixedCost", fixedCost));
		// The cost is stored per millisecond: 10 an hour is 10 / 3,600,000, so a task of 7,200,000
		// ms (2 hours) costs 20.
		resource.getManagementData().addParameter(new FloatParameter("variableCost", "variableCost", costPerHour / HOUR));
		resource.addPolicy(new DurationTaskCostCalculation());
		return resource;
	}

	/**
	 * A resource without capacity for its first hours, each costing an amount
	 * (IdleResourceCostCalculation).
	 */
	protected static Resource idleCostedResource(String id, long idleHours, double costPerHour) {
		Resource resource = resource(id);
		resource.addParameter(new DateParameter("startTime", "startTime", 0L));
		// The idle window runs from 0 to idleHours; 3 hours at 2 an hour, stored per millisecond
		// like the task cost, gives 6.
		resource.addParameter(new DateParameter("endTime", "endTime", idleHours * HOUR));
		resource.addParameter(new FloatParameter("unitCost", "unitCost", costPerHour / HOUR));
		FloatState capacity = new FloatState();
		// This single zero value is what leaves the resource without capacity over its window.
		capacity.addValue(new FloatValue(null, 0, 0));
		resource.addStateVariable("Capacity", capacity);
		resource.addPolicy(new IdleResourceCostCalculation());
		return resource;
	}

	/**
	 * An order that costs its quantity times a unit cost (QuantityOrderCostCalculation) once planned.
	 */
	protected static Order costedOrder(String id, String scriptId, long date, double quantity, double unitCost) {
		Order order = order(id, scriptId, date);
		order.addParameter(new FloatParameter("quantity", "quantity", quantity));
		// The quantity sits on the order and the unit cost in its management data; 4 × 12.5 gives
		// 50.
		order.getManagementData().addParameter(new FloatParameter("unitOrderCost", "unitOrderCost", unitCost));
		order.addPolicy(new QuantityOrderCostCalculation());
		return order;
	}

	/**
	 * R1 costs 5 a task and 10 an hour, R2 is idle for 3 hours at 2 an hour, and order O1 (4 at
	 * 12.5, script S) is planned with its task T1 of 2 hours on R1: an order cost of 50, task
	 * costs of 5 and 20, a resource cost of 6.
	 */
	protected static Order plannedCostModel() {
		taskCostedResource("R1", 5, 10);
		idleCostedResource("R2", 3, 2);
		script("S", "forward", task("T1", "Use", "R1", 2 * HOUR));
		Order order = costedOrder("O1", "S", 0, 4, 12.5);
		// The order is planned before any handler starts, so its costs must be collected from a
		// model that is already planned.
		commit(planning(order));
		return order;
	}

	protected static PlanOrderCommand planning(Order order) {
		PlanOrderCommand command = new PlanOrderCommand();
		command.setOrder(order);
		return command;
	}

	/**
	 * Clears the order's workflow and removes the order, in one transaction.
	 */
	protected static void removeOrder(Order order) {
		ClearWorkflowCommand clear = new ClearWorkflowCommand();
		clear.setWorkflow(workflow(order.getId()));
		RemoveOrderCommand remove = new RemoveOrderCommand();
		remove.setOrder(order);
		// Both commands share one transaction, so observers see the workflow cleared and the order
		// removed as one change.
		commit(clear, remove);
	}

	/**
	 * Commits the commands in one transaction, which then tells the observers what changed.
	 */
	protected static void commit(Command... commands) {
		RSPTransaction transaction = BrimerelAgent.getTransaction(null);
		for (Command command : commands) {
			// Commands run in the order given; removeOrder relies on the workflow being cleared
			// before its order goes.
			transaction.addCommand(command);
		}
		transaction.commit();
	}

	/**
	 * Plans the order as the agent does, in a transaction: its workflow is created from its script
	 * and placed by the planning engine; a failed placement throws.
	 */
	protected static void planOrder(String orderId) {
		PlanOrderCommand command = planning(RSPContainerHelper.getOrderMap(true).getEntryBy(orderId));
		// The failure tests rely on this flag to get the RSPException and its message.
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

	/**
	 * Plans the orders backward to their dates through PlanOrdersJITService.
	 */
	protected static void planJIT(String... orderIds) {
		PlanOrdersJITService service = new PlanOrdersJITService();
		PlanOrdersJITService.Argument argument = service.getArgumentInstance();
		// List.of rejects null ids.
		argument.idList = List.of(orderIds);
		service.doService(argument);
	}
}
