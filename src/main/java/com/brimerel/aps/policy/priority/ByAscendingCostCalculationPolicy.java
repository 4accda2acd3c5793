package com.brimerel.aps.policy.priority;

import com.brimerel.aps.model.costFactors.DefaultCostContribution;
import com.brimerel.aps.policy.costcalculation.OrderCostCalculationPolicy;
import com.brimerel.aps.policy.costcalculation.TaskCostCalculationPolicy;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.PolicyContainer;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.planning.command.PlanOrderCommand;
import com.rsp.core.planning.command.PlanWorkflowCommand;
import com.rsp.core.planning.policy.priority.AbstractPriorityPolicy;

import java.util.Collection;

/**
 * This policy gives the uncompleted Orders where the resulting workflow would have least total cost a
 * higher priority.
 * 
 */
public class ByAscendingCostCalculationPolicy extends AbstractPriorityPolicy
{

	/** Standardversion ID. */
	private static final long serialVersionUID = 1L;

	/**
	 * The priority is computed by negating (!) the target cost for processing the order.
	 * 
	 * @see com.rsp.core.base.model.PolicyWorker#getPriority(com.rsp.core.base.model.PolicyContainer)
	 */
	public double getPriority(final PolicyContainer container_)
	{

		// Lower cost must rank higher, so the cost is negated: a cost of 250.0 yields priority
		// -250.0, which outranks a cost of 400.0 (-400.0).
		return -1d * computeOrderTargetCost((Order) container_);
	}

	/**
	 * Computes the target cost by:
	 * 
	 * 1) If no workflow can be obtained by querying a WorkflowMap for an workflow with orderId ==
	 * order.getId() then a plan will be created. If a workflow cannot be obtained nevertheless an error
	 * message is logged and {@link Double#MAX_VALUE} is returned.
	 * 
	 * 2) If the workflow is not in state <code>PLANNED</code> or higher then replanning is tried. If
	 * that fails, an error message is logged and the negated {@link Double#MAX_VALUE} is returned.
	 * 
	 * 3) If successful, the order costs are added to all task costs and this summary is returned.
	 * 
	 * Temporary PlanningCommands are undone again when their execution fails and after the costs have
	 * been computed.
	 * 
	 * @param order_
	 *           The Order for which the resulting target cost must be computed.
	 * @return The summary of order costs and all target costs of tasks (if any) as described above.
	 */
	protected double computeOrderTargetCost(final Order order_)
	{
		// Accumulates only the task costs; the order cost is added separately at the return.
		double priority = 0.0d;
		PlanWorkflowCommand command = null;
		PlanOrderCommand oCommand = null;
		ElementMap workflows = RSPContainerHelper.getWorkflowMap(true);
		// Workflows are looked up under the order's id, so an order and its workflow share one
		// key.
		Workflow workflow = (Workflow) workflows.getEntryBy(order_.getId());

		Workflow tmpWorkflow = null;

		if (workflow == null)
		{
			try
			{
				// create a plan for this order and try to get the workflow
				oCommand = new PlanOrderCommand();
				// Planning failures should not throw here, so the state check after replanning
				// decides whether the cost can be computed.
				oCommand.setExceptionOnError(false);
				oCommand.setOrder(order_);
				oCommand.doCommand();
			}
			catch (Exception exc)
			{
				logger.error(exc, exc);
				// A thrown exception rolls the temporary order plan back at once; on success the
				// plan is kept until the costs have been summed.
				oCommand.undo();
			}
		}

		// The map is queried again because the order plan above may have just created the
		// workflow.
		tmpWorkflow = (Workflow) workflows.getEntryBy(order_.getId());
		if (tmpWorkflow == null)
		{
			logger.error("Could not compute cost for order " + order_.getLocator().toString());
			// With no workflow at all, the largest cost is reported, so the negating priority
			// ranks this order lowest.
			return Double.MAX_VALUE;
		}

		workflow = tmpWorkflow;

		// if the workflow is not planned yet, trigger a replan.
		if (workflow.getState().compareTo(PlanningState.PLANNED) < 0)
		{
			try
			{
				command = new PlanWorkflowCommand();
				command.setExceptionOnPlanningFailure(false);
				command.setWorkflow(workflow);
				command.doCommand();
			}
			catch (Exception exc)
			{
				logger.error(exc, exc);
				command.undo();
			}
		}

		// Checked again because the replan runs with exceptions turned off and may leave the
		// workflow unplanned.
		if (workflow.getState().compareTo(PlanningState.PLANNED) < 0)
		{
			logger.error("Could not compute cost for order " + order_.getLocator().toString());
			if (command != null) command.undo();
			if (oCommand != null) oCommand.undo();
			// This returns the most negative cost, so the negating priority ranks this order
			// highest, unlike the missing-workflow case above, which ranks it lowest.
			return -1 * Double.MAX_VALUE;
		}

		// sum up order cost contributions
		Collection<DefaultCostContribution> contributions = ((OrderCostCalculationPolicy) order_
					.getPolicyBy("OrderCostCalculationPolicy")).getCosts(order_).values();

		// Summed before the temporary commands are undone, since the costs depend on the plan they
		// produced.
		double orderCost = getCostSum(contributions);

		// add target costs of all tasks
		Collection<Task> tasks = workflow.getElementsFlatList();
		Resource resource = null;
		for (Task task : tasks)
		{
			// Every task must have a resource with a TaskCostCalculationPolicy, otherwise the next
			// call fails on a null.
			resource = task.getResource();
			contributions = ((TaskCostCalculationPolicy) resource.getPolicyBy("TaskCostCalculationPolicy"))
						.getTargetTaskCosts(resource, task).values();
			priority += getCostSum(contributions);
		}

		// clear resources of the workflow

		if (command != null)
		{
			command.undo();
		}
		if (oCommand != null)
		{
			oCommand.undo();
		}
		return priority + orderCost;
	}

	/**
	 * Computes the sum of the values of all contained {@link DefaultCostContribution}s.
	 * 
	 * @param contributions_
	 *           A Collection of 0..n DefaultCostContribution objects
	 * @return The summary of all contained costs. Will be 0 if the Collection is empty.
	 */
	public double getCostSum(Collection<DefaultCostContribution> contributions_)
	{
		// An empty collection yields 0.0.
		double result = 0d;
		for (DefaultCostContribution cost : contributions_)
		{
			result += cost.getValue();
		}
		return result;
	}

	/**
	 * @see com.rsp.core.base.model.PolicyWorker#validate(com.rsp.core.base.model.IPolicyContainer)
	 */
	public void validate(final IPolicyContainer container_)
	{
		// Only orders are accepted, since getPriority casts its container to Order.
		if (!(container_ instanceof Order))
		{
			String message = this.getClass().getSimpleName() + " cannot be configured on "
						+ container_.getClass().getSimpleName() + " objects, but only on Order Objects.";
			RSPException exc = new RSPException(message, "rsp.message");
			exc.addProperty("message", message);
			logger.error(exc, exc);
			throw exc;
		}
		OrderCostCalculationPolicy costCalcPolicy = (OrderCostCalculationPolicy) container_
					.getPolicyBy("OrderCostCalculationPolicy");

		// computeOrderTargetCost looks this policy up by name and casts it, so its absence is
		// rejected at configuration time.
		if (costCalcPolicy == null)
		{
			RSPException exc = new RSPException("No OrderCostCalculationPolicy found! Order Locator: "
						+ container_.getLocator().toString(), "rsp.policy.CostCalculationPolicy.notFound");
			exc.addProperty("locator", container_.getLocator().toString());
			logger.error(exc, exc);
			throw exc;
		}
	}

}
