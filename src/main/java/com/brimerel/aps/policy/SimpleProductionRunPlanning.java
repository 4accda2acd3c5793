/*
 * Groups "Consume" tasks into production-run orders keyed by each task's productionRun parameter,
 * so every task with the same run value feeds one shared order. plan creates the run on the first
 * such task by copying a template order, named by the supplying resource's orderType parameter,
 * and then adds and plans it. Later tasks join the existing run: their locator is appended to
 * contributingTasks, the quantity grows, the date is recomputed from the member tasks, and the
 * order is updated and replanned. unplan reverses this, and clears and removes the run once its
 * quantity reaches zero. Both paths notify an optional observer handler with the order and the
 * resources of its workflow.
 */
package com.brimerel.aps.policy;

import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.AddOrderCommand;
import com.rsp.core.base.command.RemoveOrderCommand;
import com.rsp.core.base.command.UpdateOrderCommand;
import com.rsp.core.base.exception.DataModelException;
import com.rsp.core.base.handler.ObserverHandler;
import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.IntegerParameter;
import com.rsp.core.base.model.parameter.StringListParameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.query.navigator.WorkflowToResourceNavigator;
import com.rsp.core.helper.Locator;
import com.rsp.core.planning.command.ClearWorkflowCommand;
import com.rsp.core.planning.command.PlanOrderCommand;
import com.rsp.core.planning.command.ReplanOrderCommand;
import com.rsp.core.planning.policy.planning.AbstractPlanningPolicy;

import java.util.List;
import java.util.ListIterator;

public class SimpleProductionRunPlanning extends AbstractPlanningPolicy {

	private static final long serialVersionUID = 1L;

	/**
	 * Name of the string parameter on the supplying resource; its value is the id of the template
	 * order that is copied for each new run.
	 */
	public static final String ORDER_TYPE_PARAMETER = "orderType";
	
	/**
	 * Float parameter on a run order holding the sum of the absolute consume quantities of its
	 * contributing tasks.
	 */
	public static final String QUANTITY = "quantity";

	/**
	 * Integer parameter on a task; its string form becomes the run order's id, so tasks with equal
	 * values share one order.
	 */
	public static final String PRODUCTION_RUN = "productionRun";

	/**
	 * String-list parameter on a run order listing the locator strings of the tasks that make up
	 * the run.
	 */
	public static final String CONTRIBUTING_TASKS = "contributingTasks";	
	
	/**
	 * Every path returns null, and tasks of any type other than "Consume" are ignored. On a
	 * "forward" direction the run date becomes the latest end of its tasks; any other direction
	 * gives the earliest start.
	 */
	public Workflow plan(Task task, ListIterator<WorkflowElement> iterator, String prevTaskDirection) {
	
		if ( !task.getType().equals("Consume"))
			return null;
		
		Order order;
		
		String productionRunId = getProductionRunId( task );
		
		// Run orders are looked up in the same order map that createOrder uses for templates, so
		// run ids and template ids share one key space.
		order = (Order) RSPContainerHelper.getOrderMap(true).getEntryBy(productionRunId);
	
		if ( order == null ) { 			
			order = createOrder(task, productionRunId );
					
			// The order is registered before it is planned, and the plan command is told to raise
			// errors instead of continuing silently.
			configureRunOrder(task, order);
			
			AddOrderCommand addOrderCommand = new AddOrderCommand();
			addOrderCommand.setOrder(order);
			addOrderCommand.doCommand();

			PlanOrderCommand command = new PlanOrderCommand();
			command.setExceptionOnError(true);
			command.setOrder(order);
			command.doCommand();
		} else {
			logger.info("Update production run "+order.getId());
			
			StringListParameter contributingTasks = (StringListParameter) order.getParameterBy(CONTRIBUTING_TASKS);
			if (contributingTasks == null) {
				DataModelException exception = new DataModelException(
						"Element $element with id $id not found on $parent with id $parentId .",
						"datamodel.secondaryElementNotFound");
				exception.addProperty("element", "Parameter");
				exception.addProperty("id", CONTRIBUTING_TASKS);
				exception.addProperty("parent", order.getClass().getSimpleName());
				exception.addProperty("parentId", order.getId());
				throw exception;	
			}

			List<String> list = contributingTasks.getValue();

			// The locator string is recorded so that getLatest, getEarliest and unplan can later
			// resolve this task again.
			list.add(task.getLocator().toString());
			
			// Example: for member tasks ending at 100 and 250, "forward" sets the date to 250;
			// otherwise it is the smaller of their start times.
			order.setDate( prevTaskDirection.equals("forward") ? getLatest( list ) : getEarliest( list ));
			
			FloatParameter quantity = (FloatParameter)order.getParameterBy(QUANTITY);
			if (quantity == null) {
				DataModelException exception = new DataModelException(
						"Element $element with id $id not found on $parent with id $parentId .",
						"datamodel.secondaryElementNotFound");
				exception.addProperty("element", "Parameter");
				exception.addProperty("id", QUANTITY);
				exception.addProperty("parent", order.getClass().getSimpleName());
				exception.addProperty("parentId", order.getId());
				throw exception;	
			}

			// the quantity in the task is negative as it consumes the material 
			// in the order it is increased by the absolute value of the consume quantity
			quantity.setValue(quantity.getValue()+Math.abs(task.getQuantity()));
			
			// The changed order is pushed with an update and then replanned, so planning works
			// from the new date and quantity.
			UpdateOrderCommand updateOrderCommand = new UpdateOrderCommand();
			updateOrderCommand.setOrder(order);
			updateOrderCommand.doCommand();

			ReplanOrderCommand replanOrderCommand = new ReplanOrderCommand();
			replanOrderCommand.setOrder(order);
			replanOrderCommand.doCommand();
		}

		// The run's workflow has the order's id, so this navigator yields the resources that the
		// run's planning touches.
		WorkflowToResourceNavigator workflowToResourceNavigator = new WorkflowToResourceNavigator();
		workflowToResourceNavigator.setWorkflowId(order.getId());
		
		List<Resource> resourceList = workflowToResourceNavigator.perform();
		
		// When no observer handler exists, the notifications are skipped and planning still
		// completes.
		ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(false);

		if ( observerHandler != null ) {
			observerHandler.update(Order.class.getName(), order);
			observerHandler.updateAll(Resource.class.getName(), resourceList);
		}
		
		return null;
	}

	
	/**
	 * The template id comes from the supplying resource's orderType parameter, and a missing
	 * parameter or a missing template raises a DataModelException. The copy is renamed to the run
	 * id and typed with the template id.
	 */
	protected Order createOrder(Task task, String productionRunId) {

		Resource supply = task.getResource();
		StringParameter parameter = (StringParameter)supply.getParameterBy(ORDER_TYPE_PARAMETER);

		if ( parameter == null ) {  
			DataModelException exception = new DataModelException(
					"Element $element with id $id not found on $parent with id $parentId .",
					"datamodel.secondaryElementNotFound");
			exception.addProperty("element", "Parameter");
			exception.addProperty("id", ORDER_TYPE_PARAMETER);
			exception.addProperty("parent", supply.getClass().getSimpleName());
			exception.addProperty("parentId", supply.getId());	
			throw exception;
		}
		
		String orderTypeId = parameter.getValue();

		Order orderType = (Order) RSPContainerHelper.getOrderMap(true).getEntryBy(orderTypeId);

		 if (orderType == null) {
			DataModelException exception = new DataModelException(
					"Lookup failed for $className with key $key",
					"datamodel.agentObjectNotFound");
			exception.addProperty("className", Order.class.getSimpleName());
			exception.addProperty("key", orderTypeId);
			throw exception;
		}

		Order order = orderType.getCopy();

		order.setId(productionRunId);
		order.setType( orderTypeId );

		return order;
	}

	/**
	 * Sets the initial state of a new run from its first task: the date is that task's start
	 * whatever the direction, and the quantity is set rather than added. Example: a task quantity
	 * of -20 gives 20.
	 */
	protected void configureRunOrder(Task task, Order order) {

		order.setDate( task.getStart() );
		
		StringListParameter contributingTasks = (StringListParameter)order.getParameterBy(CONTRIBUTING_TASKS);
		if ( contributingTasks == null ) { 
			DataModelException exception = new DataModelException(
					"Element $element with id $id not found on $parent with id $parentId .",
					"datamodel.secondaryElementNotFound");
			exception.addProperty("element", "Parameter");
			exception.addProperty("id", CONTRIBUTING_TASKS);
			exception.addProperty("parent", order.getClass().getSimpleName());
			exception.addProperty("parentId", order.getId());	
			throw exception;
		}

		List<String> list = contributingTasks.getValue();

		list.add(task.getLocator().toString());

		FloatParameter quantity = (FloatParameter)order.getParameterBy(QUANTITY);
		if ( quantity == null ) {
			DataModelException exception = new DataModelException(
					"Element $element with id $id not found on $parent with id $parentId .",
					"datamodel.secondaryElementNotFound");
			exception.addProperty("element", "Parameter");
			exception.addProperty("id", QUANTITY);
			exception.addProperty("parent", order.getClass().getSimpleName());
			exception.addProperty("parentId", order.getId());	
			throw exception;
		}
		// the quantity in the task is negative as it consumes the material 
		quantity.setValue( Math.abs(task.getQuantity()));
	}

	/**
	 * Throws when the task lacks the productionRun parameter, because without it the task cannot
	 * be assigned to a run.
	 */
	protected String getProductionRunId(Task task) {
		IntegerParameter parameter = (IntegerParameter)task.getParameterBy(PRODUCTION_RUN);
	
		if ( parameter == null ) { 
			DataModelException exception = new DataModelException(
					"Element $element with id $id not found on $parent with id $parentId .",
					"datamodel.secondaryElementNotFound");
			exception.addProperty("element", "Parameter");
			exception.addProperty("id", PRODUCTION_RUN);
			exception.addProperty("parent", task.getClass().getSimpleName());
			exception.addProperty("parentId", task.getLocator().toString());	
			throw exception;
		}
		
		return parameter.getValueAsString();
	}

	/**
	 * Resolves each locator back to its task and keeps the minimum start. An empty list returns
	 * Long.MAX_VALUE.
	 */
	protected long getEarliest(List<String> tasks) {

		long earliest = Long.MAX_VALUE;

		for ( String taskId : tasks ) {

			Task task = (Task)BrimerelAgent.getAgentObject(new Locator(taskId));

			long start = task.getStart();

			if (start < earliest)
				earliest = start;
		}
		
		return earliest;		
	}

	/**
	 * Like getEarliest, but keeps the maximum end time. An empty list returns Long.MIN_VALUE.
	 */
	protected long getLatest(List<String> tasks) {

		long latest = Long.MIN_VALUE;

		for ( String taskId : tasks ) {
			Task task = (Task)BrimerelAgent.getAgentObject(new Locator(taskId));

			long end = task.getEnd();

			if (end > latest)
				latest = end;
		}
		
		return latest;		
	}

	/**
	 * Undoes plan for a "Consume" task. It returns null when the task is not "Consume" or its run
	 * order no longer exists. The direction is read from the task's own "direction" objective
	 * rather than passed in.
	 */
	public Workflow unplan(Task task) {

		if ( !task.getType().equals("Consume"))
			return null;

		IntegerParameter parameter = (IntegerParameter)task.getParameterBy(PRODUCTION_RUN);
		
		if ( parameter == null ) { 
			DataModelException exception = new DataModelException(
					"Element $element with id $id not found on $parent with id $parentId .",
					"datamodel.secondaryElementNotFound");
			exception.addProperty("element", "Parameter");
			exception.addProperty("id", PRODUCTION_RUN);
			exception.addProperty("parent", task.getClass().getSimpleName());
			exception.addProperty("parentId", task.getLocator().toString());	
			throw exception;
		}

		Order order = (Order) RSPContainerHelper.getOrderMap(true).getEntryBy(parameter.getValueAsString());
	
		if ( order == null ) 
			return null;
		
		logger.info("Update production run "+order.getId());

		StringListParameter contributingTasks = (StringListParameter) order.getParameterBy(CONTRIBUTING_TASKS);
		if ( contributingTasks == null ) { 
			DataModelException exception = new DataModelException(
					"Element $element with id $id not found on $parent with id $parentId .",
					"datamodel.secondaryElementNotFound");
			exception.addProperty("element", "Parameter");
			exception.addProperty("id", CONTRIBUTING_TASKS);
			exception.addProperty("parent", order.getClass().getSimpleName());
			exception.addProperty("parentId", order.getId());	
			throw exception;
		}

		List<String> list = contributingTasks.getValue();

		// Removes the first list entry equal to this task's locator string.
		list.remove(task.getLocator().toString());

		StringParameter direction = (StringParameter)task.getObjectiveBy("direction");
		// The date is recomputed from the remaining tasks. If none remain, getLatest gives
		// Long.MIN_VALUE and getEarliest gives Long.MAX_VALUE.
		order.setDate( direction.getValue().equals("forward") ? getLatest( list ) : getEarliest( list ));
		
		FloatParameter quantity = (FloatParameter)order.getParameterBy(QUANTITY);
		
		if ( quantity == null ) {
			DataModelException exception = new DataModelException(
					"Element $element with id $id not found on $parent with id $parentId .",
					"datamodel.secondaryElementNotFound");
			exception.addProperty("element", "Parameter");
			exception.addProperty("id", QUANTITY);
			exception.addProperty("parent", order.getClass().getSimpleName());
			exception.addProperty("parentId", order.getId());	
			throw exception;
		}

		// Example: a run quantity of 55 and a task quantity of -15 give 55 - 15 = 40.
		quantity.setValue(quantity.getValue()-Math.abs(task.getQuantity() ));
	
		// The zero test uses the parameter's precision comparison, so floating-point remainders
		// near zero still end the run.
		if (quantity.isEqualPrecision(0d)) {

			// Resources are gathered before the workflow is cleared and the order removed, so the
			// list reflects the workflow as it stood.
			WorkflowToResourceNavigator workflowToResourceNavigator = new WorkflowToResourceNavigator();
			workflowToResourceNavigator.setWorkflowId(order.getId());
			List<Resource> resourceList = workflowToResourceNavigator.perform();
			
			// The workflow is fetched by the order's id, since a run's workflow shares that id.
			Workflow workflow = (Workflow) RSPContainerHelper.getWorkflowMap(true).getEntryBy(order.getId());

			ClearWorkflowCommand clearWorkflowCommand = new ClearWorkflowCommand();
			clearWorkflowCommand.setWorkflow(workflow);
			clearWorkflowCommand.doCommand();
			
			RemoveOrderCommand removeOrderCommand = new RemoveOrderCommand();
			removeOrderCommand.setOrder(order);
			removeOrderCommand.doCommand();

			ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(false);

			if ( observerHandler != null ) {
				// A removed run is reported with remove rather than update, while its former
				// resources are still refreshed.
				observerHandler.remove(Order.class.getName(), order);
				observerHandler.updateAll(Resource.class.getName(), resourceList);
			}
		} else {
	
			// A run that still has quantity left follows the same update, replan and notify
			// sequence as plan.
			UpdateOrderCommand updateOrderCommand = new UpdateOrderCommand();
			updateOrderCommand.setOrder(order);
			updateOrderCommand.doCommand();
			
			ReplanOrderCommand replanOrderCommand = new ReplanOrderCommand();
			replanOrderCommand.setOrder(order);
			replanOrderCommand.doCommand();
	
			WorkflowToResourceNavigator workflowToResourceNavigator = new WorkflowToResourceNavigator();
			workflowToResourceNavigator.setWorkflowId(order.getId());
			List<Resource> resourceList = workflowToResourceNavigator.perform();
			
			ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(false);

			if ( observerHandler != null ) {
				observerHandler.update(Order.class.getName(), order);
				observerHandler.updateAll(Resource.class.getName(), resourceList);
			}
		}

		return null;
	}
	
	/**
	 * Requires the policy holder to be a Resource whose orderType parameter names an existing
	 * order that carries a quantity parameter. These are the same lookups that createOrder and the
	 * quantity handling depend on later.
	 */
	@Override
	public void validate(IPolicyContainer element) {
		super.validate(element);
		Resource resource = (Resource)element; 
		StringParameter parameter = (StringParameter)resource.getParameterBy(ORDER_TYPE_PARAMETER);

		if ( parameter == null ) { 
			DataModelException exception = new DataModelException(
					"Element $element with id $id not found on $parent with id $parentId .",
					"datamodel.secondaryElementNotFound");
			exception.addProperty("element", "Parameter");
			exception.addProperty("id", ORDER_TYPE_PARAMETER);
			exception.addProperty("parent", resource.getClass().getSimpleName());
			exception.addProperty("parentId", resource.getId());	
			throw exception;
		}

		Order orderType = (Order)RSPContainerHelper.getOrderMap(true).getEntryBy(parameter.getValue());
		
		if ( orderType == null ) {
			DataModelException exception = new DataModelException(
					"Lookup failed for $className with key $key .",
					"datamodel.agentObjectNotFound");
				exception.addProperty("className", "Parameter");
				exception.addProperty("key", QUANTITY);
				throw exception;
			
		}
		
		// The template must have the quantity parameter, because copies of it have their quantity
		// set and adjusted on every plan and unplan.
		FloatParameter floatParameter = (FloatParameter)orderType.getParameterBy(QUANTITY);

		if (floatParameter == null) {
			DataModelException exception = new DataModelException(
					"Element $element with id $id not found on $parent with id $parentId .",
					"datamodel.secondaryElementNotFound");
			exception.addProperty("element", "Parameter");
			exception.addProperty("id", QUANTITY);
			exception.addProperty("parent", orderType.getClass().getSimpleName());
			exception.addProperty("parentId", orderType.getId());
			throw exception;
		}
	}	
}
