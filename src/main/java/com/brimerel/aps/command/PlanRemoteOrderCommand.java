/*
 * Creates and plans a copy of a template order for a remote master, then reports timing data from
 * one task of the result. doCommand copies the template, sets remoteType to slave, stores the
 * master's connection details, quantity and order id on the copy, and adds it. It then creates a
 * workflow from the script, plans it, and resolves the order's slaveTaskLocator to fill the
 * consumeTask fields read through the getters. Once the copy is stored, any failure removes the
 * order and clears the workflow before rethrowing. The template and script must be set first, and
 * undo only logs a warning.
 */
package com.brimerel.aps.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.AbstractCommand;
import com.rsp.core.base.command.AddOrderCommand;
import com.rsp.core.base.command.RemoveOrderCommand;
import com.rsp.core.base.exception.DataModelException;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.exception.RSPRuntimeException;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.IAgentObject;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Script;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.parameter.Parameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.helper.Locator;
import com.rsp.core.planning.command.ClearWorkflowCommand;
import com.rsp.core.planning.command.CreateWorkflowCommand;
import com.rsp.core.planning.command.PlanWorkflowCommand;

import java.util.ListIterator;

public class PlanRemoteOrderCommand extends AbstractCommand {

	private Order template;

	private Script script;

	/**
	 * Becomes the date of the copied order.
	 */
	private long planDate;

	private String masterIpAdress;

	private Integer masterPort;

	private String masterTaskLocator;

	/**
	 * Written into the copy's existing quantity parameter.
	 */
	private Double quantity;
	// identifies the order on the master side
	private String masterOrderId;
	/**
	 * Assigned only once the workflow is found, so rollback clears it only if the failure came
	 * after that lookup.
	 */
	private Workflow workflow;

	private Order order;

	/**
	 * The consumeTask fields are filled by findReturnValues only after planning succeeds; after a
	 * failed doCommand they keep their previous values.
	 */
	private long consumeTaskDuration;

	private long consumeTaskEnd;

	private String consumeTaskLocator;

	private double consumeTaskQuantity;


	public void doCommand() {
		// The order is stored before any workflow exists, which is why each failure path below
		// calls rollback to remove it again.
		order = createAndSaveOrder(template);
		lockObject(order);
		try {
			CreateWorkflowCommand createWorkflowCommand = new CreateWorkflowCommand();
			createWorkflowCommand.setOrder(order);
			createWorkflowCommand.setScript(script);
			createWorkflowCommand.doCommand();


		} catch (RuntimeException e) {
			// Runtime failures during workflow creation are rolled back and rethrown unchanged,
			// while the planning block below wraps its failures.
			rollback();
			throw e;
		}
		try {

			ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
			workflow = (Workflow) workflowMap.getEntryBy(order.getId());
			// A missing workflow is turned into an RSPException, so the RSPException handler below
			// runs rollback for it.
			if (workflow == null) {
				String message = "Could not find the workflow to the Order " + order.getId();
				throw new RSPException(message, "rsp.message", "message", message);

			}
			lockObject(workflow);

			// plan

			PlanWorkflowCommand command = new PlanWorkflowCommand();
			command.setWorkflow(workflow);
			command.doCommand();

			findReturnValues();

		}	 catch (RSPRuntimeException e) {
			// Each handler rolls back and wraps the cause in an RSPException naming the caught
			// exception kind and this class.
			rollback();	
			throw new RSPException("$exception exception occurred in class $className",
					"rsp.message.exceptionOccurred", "exception", "RSPRuntimeException", "className",
					getClass().getName(), e);
		}
		
		catch (DataModelException e) {
			rollback();
			throw new RSPException("$exception exception occurred in class $className",
					"rsp.message.exceptionOccurred", "exception", "DataModelException", "className",
					getClass().getName(), e);
		} catch (RSPException e) {
			rollback();
			throw new RSPException("$exception exception occurred in class $className",
					"rsp.message.exceptionOccurred", "exception", "RSPException", "className",
					getClass().getName(), e);
		} catch (Exception e) {
			rollback();
			throw new RSPException("$exception exception occurred in class $className",
					"rsp.message.exceptionOccurred", "exception", "Exception", "className",
					getClass().getName(), e);
		}

	}

	private void findReturnValues() {
		

		// Read from the new order, not the template, and evaluateParameter throws if the parameter
		// is absent.
		String locator = (String) evaluateParameter(order, "slaveTaskLocator", String.class).getValue();
		Locator taskPath = new Locator(locator);
		ListIterator listIterator = taskPath.iterator();
		// The first two locator segments are skipped so that getChildObject resolves the rest of
		// the path relative to the workflow.
		listIterator.next();
		listIterator.next();
		IAgentObject taskObject = workflow.getChildObject(taskPath, listIterator);
		// instanceof is also false for null, so a path that resolves to nothing ends in the same
		// exception.
		if (!(taskObject instanceof Task)) {
			String message = "The slave task was not found with locator: " + locator;
			throw new RSPException(message, "rsp.message", "message", message);
		}
		Task task = (Task) taskObject;
		consumeTaskDuration = task.getDuration();
		consumeTaskEnd = task.getEnd();
		consumeTaskLocator = locator;
		this.consumeTaskQuantity = task.getQuantity();
		
	}

	private Order createAndSaveOrder(Order template) {
		Order copy = template.getCopy();
		copy.setType("Remote_Order");
		copy.setDate(planDate);
		// Appends an underscore and a generated unique id, so a template id ORD1 becomes ORD1_
		// followed by that id, and repeated copies of one template get distinct ids.
		copy.setId(copy.getId().concat("_").concat(RSPContainerHelper.getUniqueId()));
		// Each of these parameters must already exist on the copy; a missing one throws before
		// AddOrderCommand runs, while order is still unassigned.
		evaluateParameter(copy, "remoteType", String.class).setValue("slave");
		evaluateParameter(copy, "masterIP", String.class).setValue(masterIpAdress);
		evaluateParameter(copy, "masterPort", Integer.class).setValue(masterPort);
		evaluateParameter(copy, "masterTaskLocator", String.class).setValue(masterTaskLocator);
		evaluateParameter(copy, "quantity", Double.class).setValue(quantity);
		// store the id of the master order on the copy
		copy.addParameter(new StringParameter("masterOrderId", "masterOrderId", masterOrderId));
		
		// The copy is stored only after all of its parameters have been set.
		AddOrderCommand add = new AddOrderCommand();
		add.setOrder(copy);
		add.doCommand();
		return copy;
	}

	private void rollback() {
		// The order is removed first and then the workflow is cleared; each step is skipped while
		// its field is still null.
		if (order != null) {
			RemoveOrderCommand command = new RemoveOrderCommand();
			command.setOrder(order);
			command.doCommand();
		}
		if (workflow != null) {
			ClearWorkflowCommand cwc = new ClearWorkflowCommand();
			cwc.setWorkflow(workflow);
			cwc.doCommand();

		}

	}

	/**
	 * The unchecked return means parameterType only fixes the compile-time type of the result; the
	 * parameter's actual value type is not checked against it.
	 */
	@SuppressWarnings("unchecked")
	private <T> Parameter<T> evaluateParameter(Order order, String parameterName, Class<T> parameterType) {
		Parameter parameter = order.getParameterBy(parameterName);
		if (parameter == null) {
			String message = "The Parameter ".concat(parameterName).concat(" was not found on the Order ")
					.concat(order.getId());
			throw new RSPException(message, "rsp.message", "message", message);
		}
		return parameter;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	public Order getOrder() {
		return order;
	}

	public void setTemplate(Order order) {
		this.template = order;
	}

	public void setScript(Script script) {
		this.script = script;
	}

	public void setPlanDate(long planDate) {
		this.planDate = planDate;
		 
	}

	public void setMasterIpAdress(String masterIp) {
		this.masterIpAdress = masterIp;
		
	}

	public void setMasterPort(Integer port) {
		this.masterPort = port;
		
	}

	


	public void setMasterTaskLocator(String taskLocator) {
		this.masterTaskLocator = taskLocator;
		
	}

	public void setQuantity(Double quantity) {
			this.quantity = quantity;
	}


	/**
	 * This and the other consumeTask getters reflect the last successful doCommand.
	 */
	public String getConsumeTaskLocator() {
		return consumeTaskLocator;
	}

	public long getConsumeTaskEnd() {
		return consumeTaskEnd;
	}

	public long getConsumeTaskDuration() {
		return consumeTaskDuration;
	}
	

	public double getConsumeTaskQuantity() {
		return consumeTaskQuantity;
	}

	@Override
	public void undo() {
		logger.warn("this command cannot be undone without breaking data consistency.");

	}

	public void setMasterOrderId(String masterOrderId) {
		this.masterOrderId = masterOrderId;
		
	}

	public String getMasterOrderId() {
		return masterOrderId;
		
	}

}
