// Example playing the host (the planning agent), kept in stubs/: not part of the plug-ins.
package example;

import com.brimerel.aps.handler.CostCalculationHandler;
import com.brimerel.aps.handler.TypedCostCalculationHandler;
import com.brimerel.aps.policy.VacationPeriodicCalendar;
import com.brimerel.aps.policy.costcalculation.DurationTaskCostCalculation;
import com.brimerel.aps.policy.costcalculation.QuantityOrderCostCalculation;
import com.brimerel.aps.policy.costcalculation.ResourceTypeDurationTaskCostCalculation;
import com.brimerel.aps.service.PlanOrdersJITService;
import com.brimerel.aps.service.SwitchOrderProcessingStateService;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.PolicyContainer;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Script;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.policy.Policy;

import java.time.Instant;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Builds a small model, loads the plug-ins' policies and cost handler as the agent does, plans
 * the orders just in time, switches one order's processing state and prints the plan.
 */
public class HostExample {

	private static final long HOUR = 3_600_000L;

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.WARN);

		Resource lathe = resource("Lathe", 50.0, 0.00002);
		load(lathe, new DurationTaskCostCalculation());
		Resource paint = resource("PaintShop", 20.0, 90.0);
		load(paint, new ResourceTypeDurationTaskCostCalculation());
		load(paint, new VacationPeriodicCalendar());

		Script script = new Script("Part", "Part");
		script.getObjectives().addParameter(new StringParameter("direction", "direction", "forward"));
		script.addElement(task("Turn", "Lathe", 2 * HOUR));
		script.addElement(task("Paint", "PaintShop", 3 * HOUR));
		RSPContainerHelper.getScriptMap(true).addEntry(script);

		long due = Instant.parse("2026-03-02T17:00:00Z").toEpochMilli();
		order("O1", due, 4);
		order("O2", due + 24 * HOUR, 10);

		TypedCostCalculationHandler handler = new TypedCostCalculationHandler();
		RSPContainerHelper.putComponent(CostCalculationHandler.KEY, handler);
		if (handler.initializeRSP()) {
			handler.runRSP();
		} else {
			System.out.println("The licence refuses the cost handler; it is not started.");
		}

		PlanOrdersJITService plan = new PlanOrdersJITService();
		PlanOrdersJITService.Argument planArgument = plan.getArgumentInstance();
		planArgument.idList = List.of("O1", "O2");
		plan.doService(planArgument);

		SwitchOrderProcessingStateService close = new SwitchOrderProcessingStateService();
		SwitchOrderProcessingStateService.Argument closeArgument = close.getArgumentInstance();
		closeArgument.orderIds = List.of("O1");
		close.doService(closeArgument);

		for (Order order : RSPContainerHelper.getOrderMap(true).asList()) {
			System.out.println("Order " + order.getId() + ": " + order.getState() + ", " + order.getProcessingState());
			Workflow workflow = RSPContainerHelper.getWorkflowMap(true).getEntryBy(order.getId());
			for (Task task : workflow.<Task> getElementsFlatList()) {
				System.out.println("  " + task.getId() + " on " + task.getResource().getId() + ": "
						+ Instant.ofEpochMilli(task.getStart()) + " - " + Instant.ofEpochMilli(task.getEnd()));
			}
		}
	}

	/**
	 * Attaches the policy as the agent loads it: only when its licence check passes.
	 */
	private static void load(PolicyContainer container, Policy policy) {
		if (policy.verify()) {
			container.addPolicy(policy);
		} else {
			System.out.println("The licence refuses " + policy.getName() + " on " + container.getId() + "; it is left out.");
		}
	}

	private static Resource resource(String id, double fixedCost, double variableCost) {
		Resource resource = new Resource(id, id, "Machine");
		resource.getManagementData().addParameter(new FloatParameter("fixedCost", "fixedCost", fixedCost));
		resource.getManagementData().addParameter(new FloatParameter("variableCost", "variableCost", variableCost));
		RSPContainerHelper.getResourceMap(true).addEntry(resource);
		return resource;
	}

	private static Task task(String id, String resourceId, long duration) {
		Task task = new Task(id, id, "Use", resourceId);
		task.getObjectives().addParameter(new DurationParameter("duration", "duration", duration));
		task.getObjectives().addParameter(new FloatParameter("quantity", "quantity", 1));
		return task;
	}

	private static void order(String id, long date, double quantity) {
		Order order = new Order(id, id, "Order");
		order.setDate(date);
		order.addParameter(new StringParameter("script", "script", "Part"));
		order.addParameter(new FloatParameter("quantity", "quantity", quantity));
		order.getManagementData().addParameter(new FloatParameter("unitOrderCost", "unitOrderCost", 12.5));
		load(order, new QuantityOrderCostCalculation());
		RSPContainerHelper.getOrderMap(true).addEntry(order);
	}
}
