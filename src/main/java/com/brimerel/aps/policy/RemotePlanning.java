/*
 * Plans and unplans Consume tasks that are split between two agents: a master task on this agent
 * and a slave task on another agent, linked through remote service calls. The objective remoteType
 * chooses the branch. For a master task, the slave is asked to plan an order and the returned
 * slave task locator is stored on the local order and the task objectives. A sub-workflow is then
 * built or reused from the task's script and its elements are planned, and a runtime failure
 * triggers a rollback that annuls the slave side. For a slave task, the parent policy places the
 * task locally, and the master is sent the new start when a change request is pending. The fields
 * remoteResult and order carry state from planMasterTask to rollbackMasterChanges, so one instance
 * must not plan two master tasks at the same time.
 */
package com.brimerel.aps.policy;

import ch.eitchnet.privilege.model.Certificate;

import com.brimerel.aps.service.PlanRemoteOrderService;
import com.brimerel.aps.service.RePlanSlaveTaskService;
import com.brimerel.aps.service.RemoveRemoteTaskService;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.SetParameterCommand;
import com.rsp.core.base.exception.DataModelException;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.handler.ObserverHandler;
import com.rsp.core.base.init.RSPConfig;
import com.rsp.core.base.model.IAgentObject;
import com.rsp.core.base.model.IPolicyContainer;
import com.rsp.core.base.model.Objectives;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Script;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.base.model.parameter.DurationParameter;
import com.rsp.core.base.model.parameter.FloatParameter;
import com.rsp.core.base.model.parameter.IntegerParameter;
import com.rsp.core.base.model.parameter.Parameter;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.policy.TimeRelation;
import com.rsp.core.base.service.ServiceResult;
import com.rsp.core.control.service.AnnulRemoteOrderService;
import com.rsp.core.helper.Locator;
import com.rsp.core.helper.RSPRemoteHelper;
import com.rsp.core.planning.command.CreateWorkflowFromRemoteTaskCommand;
import com.rsp.core.planning.command.WorkflowPlanning;
import com.rsp.core.planning.policy.PlacementResult;
import com.rsp.core.planning.policy.planning.ComponentPlanning;
import com.rsp.core.planning.service.ClearWorkflowCollectionService;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class RemotePlanning extends ComponentPlanning {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the slave's answer and the order of the master task being planned, so that a failure
	 * of that planning can decide whether the slave side must be annulled.
	 */
	private PlanRemoteOrderService.Result remoteResult;
	private Order order;

	/**
	 * Tasks of any type other than Consume return null without being planned. A missing or
	 * non-string remoteType fails in getStringObjective before any branch runs. Every path returns
	 * null, so the caller sees the outcome only through changes to orders, objectives and the
	 * iterator.
	 */
	@Override
	public Workflow plan(Task task, ListIterator<WorkflowElement> iterator,
			String forwardOrBackward) {
		// Validate Input
		if (!task.getType().equals("Consume")) {
			return null;
		}
		logger.info("Performing Remote Planning...");

		String remoteType = getStringObjective(task, "remoteType");
		if ("master".equals(remoteType)) {
			// Both fields are cleared before each master run so that a rollback never annuls a
			// slave order left from an earlier call. They are set again only once planMasterTask
			// reaches them.
			remoteResult = null;
			order = null;
			try {
				planMasterTask(task, iterator);
			} catch (RuntimeException e) {
				// Only RuntimeException is caught here; the rollback runs first and the same
				// exception is rethrown, so the caller still sees the failure.
				logger.error("Rollingback due to exception: " + e.getMessage());
				// Attempt to roll back remote changes
				rollbackMasterChanges(task);
				throw e;
			}
		} else if ("slave".equals(remoteType)) {
			planSlaveTask(task, iterator, forwardOrBackward);
		} else {
			// Any other value ends here, e.g. "Master" with a capital letter, because equals is
			// case sensitive.
			String message = "The Remote Task type " + remoteType
					+ " is not valid!";
			throw new RSPException(message, "rsp.message", "message", message);
		}
		return null;
	}
	
	/**
	 * Reverses the remote link according to remoteType. For a slave task the master is asked to
	 * remove its task, and for a master task the slave is asked to annul its order. Unlike plan, a
	 * missing remoteType returns null without error. rollbackMasterChanges also calls this method
	 * to undo a half-finished master planning.
	 */
	public Workflow unplan(Task task) {
		if(!task.getType().equals("Consume")){
			return null;
		}
		
		// The objective is read directly rather than through getStringObjective, so a missing one
		// is not an error here; a parameter of another type fails the cast.
		StringParameter remoteTypeParam = (StringParameter) task
				.getObjectiveBy("remoteType");
		if (remoteTypeParam == null) {
			return null;
		}
		
		if (remoteTypeParam.getValue().equals("slave")) {
			Order order = (Order) RSPContainerHelper.getOrderMap(true).getEntryBy(task.getOrderNetId());
			// A pending changeRequestFrom marks a reschedule, and then the master is not asked to
			// remove its task; planSlaveTask reports the new start to the master instead.
			if(order != null && !order.hasParameter("changeRequestFrom")){
				// Find Master Task Locator from slave order
				String masterTaskLocator = ((StringParameter)order.getParameterBy("masterTaskLocator")).getValue();
				String masterIP = ((StringParameter)order.getParameterBy("masterIP")).getValue();
				int masterPort = ((IntegerParameter)order.getParameterBy("masterPort")).getValue();
				
				// Create Service
				RemoveRemoteTaskService service = new RemoveRemoteTaskService();
				RemoveRemoteTaskService.Argument arg = service.getArgumentInstance();
				arg.masterTaskLocator = masterTaskLocator;
				
				// Do Service remotely
				Certificate certificate = authenticate(masterIP, masterPort);
				ServiceResult result = RSPRemoteHelper.doService(service,arg, masterIP, masterPort, certificate);
				// The session is invalidated before the status is checked, so it is closed even
				// when the remote service failed. Any status other than 1 is treated as a failure.
				RSPRemoteHelper.invalidateSession(certificate, masterIP, masterPort);

				if (result.getStatus() != 1) {
					// There was an exception
					String message = "Unplanning remote task " + masterTaskLocator
							+ " failed due to underlying Slave Exception: "
							+ result.getText();
					throw new RSPException(message, "rsp.message", "message",
							message);
				}
			}
		}
		
		if (remoteTypeParam.getValue().equals("master")) {
			logger.info("Performing Remote Unplanning...");
			// remote: Master
			String slaveTaskLocator = getStringObjective(task, "slaveTaskLocator");
			String slaveIP = getStringObjective(task, "slaveIP");
			int slavePort = getIntegerObjective(task, "slavePort");

			// Ports must lie in 1..65535, so 0 is rejected as too small and 70000 as too big, and
			// this happens before any connection is tried.
			if (slavePort < 1) {
				String message = "The slavePort is not valid: Port "
						+ slavePort + " is too small!";
				throw new RSPException(message, "rsp.message", "message",
						message);
			}
			if (slavePort > 65535) {
				String message = "The slavePort is not valid: Port "
						+ slavePort + " is too big!";
				throw new RSPException(message, "rsp.message", "message",
						message);
			}

			AnnulRemoteOrderService service = new AnnulRemoteOrderService ();
			AnnulRemoteOrderService.Argument arg = service.getArgumentInstance();	

			arg.slaveTaskLocator = slaveTaskLocator;
			int port = slavePort;

			logger.info("Performing remote annulation of task " + task.getLocator().toString() + " on Slave Agent: " + slaveIP + ":" + port);
			
			// 1.) Authenticate remote repository
			Certificate certificate = authenticate(slaveIP, port);

			// 2.) Do Service
			ServiceResult result = RSPRemoteHelper.doService(service,arg, slaveIP, port, certificate);

			// 3.) Invalidate Certificate
			RSPRemoteHelper.invalidateSession(certificate, slaveIP, port);

			if (result.getStatus() != 1) {
				// There was an exception
				String message = "Unplanning remote task " + slaveTaskLocator
						+ " failed due to underlying Slave Exception: "
						+ result.getText();
				throw new RSPException(message, "rsp.message", "message",
						message);
			}
		}
		return null; // Nothing to do
	}

	/**
	 * Runs the local placement of ComponentPlanning and then records this task's locator as
	 * slaveTaskLocator on the task's order. If the order holds changeRequestFrom, the master agent
	 * is sent this task's new start through RePlanSlaveTaskService. The flag is then removed so
	 * the next planning runs as a normal one.
	 */
	private void planSlaveTask(Task task, ListIterator<WorkflowElement> iterator, String forwardOrBackward) {
		logger.info("Performing Local Slave Task Planning...");
		super.plan(task, iterator, forwardOrBackward);
		// The order is looked up only after super.plan returns, so the locator is written only
		// once local placement has finished without an exception.
		Order order = (Order) RSPContainerHelper.getOrderMap(true).getEntryBy(
				task.getOrderNetId());
		SetParameterCommand command = new SetParameterCommand();
		command.setElement(order);
		command.setParameterId("slaveTaskLocator");
		command.setParameterValue(task.getLocator().toString());
		command.doCommand();
		
		if(order.hasParameter("changeRequestFrom")){
			// Rescheduling Master Task
			order = (Order) RSPContainerHelper.getOrderMap(true).getEntryBy(task.getOrderNetId());
			// Find Master Task Locator from slave order
			String masterTaskLocator = ((StringParameter)order.getParameterBy("masterTaskLocator")).getValue();
			String masterIP = ((StringParameter)order.getParameterBy("masterIP")).getValue();
			int masterPort = ((IntegerParameter)order.getParameterBy("masterPort")).getValue();
			
			Certificate certificate = authenticate(masterIP, masterPort);
			
			// Do service (remote)
			RePlanSlaveTaskService service = new RePlanSlaveTaskService();
			RePlanSlaveTaskService.Argument arg = service.getArgumentInstance();
			arg.masterTaskLocator = new Locator(masterTaskLocator);
			// The master receives the start of the slave task as super.plan placed it.
			arg.masterTaskStartTime = task.getStart(); 
			
			ServiceResult result = RSPRemoteHelper.doService(service,arg, masterIP, masterPort, certificate);
			
			// On any status other than 1 an RSPException is thrown, and changeRequestFrom stays on
			// the order.
			if(result.getStatus() != 1){
				String message = "The Rescheduling of task "
						+ task.getLocator().toString()
						+ " failed due to underlying Slave Exception: "
						+ result.getText();
				throw new RSPException(message, "rsp.message", "message",
						message);
			}
			
			RSPRemoteHelper.invalidateSession(certificate, masterIP, masterPort);
			
			order.removeParameterBy("changeRequestFrom");
		}
	}

	/**
	 * Plans the master side. When the task carries changeRequestFrom, that flag is only removed
	 * and no remote or sub-workflow work is done. Otherwise the slave is asked to plan an order
	 * and its consume task locator is stored on the order and the task objectives. If a script
	 * exists, the elements of the sub-workflow are then planned one by one.
	 */
	@SuppressWarnings("unchecked")
	protected void planMasterTask(Task task,
			ListIterator<WorkflowElement> iterator) {
		logger.info("Peforming Local Master Task Planning...");
		WorkflowElement element;
		Workflow subWorkflow;
		PlacementResult result;
		// 1. Evaluate Script
		Script script = null;
		// A script is looked up only when an iterator is supplied, so planning without an iterator
		// never builds a sub-workflow.
		if (iterator != null) {
			script = evaluateScript(task);
		}

		if(task.hasParameter("changeRequestFrom")){
			task.removeParameterBy("changeRequestFrom");
		}else{
			ServiceResult sresult = planRemoteOrder(task);

			// The local collection is cleared and an exception raised when the status is not 1 or
			// the result is not a PlanRemoteOrderService.Result.
			if (sresult.getStatus() != 1
					|| !(sresult instanceof PlanRemoteOrderService.Result)) {
				// Planning the remote service failed. We need to reset the
				// stuff to avoid occupations
				ClearWorkflowCollectionService clearService = new ClearWorkflowCollectionService();
				ClearWorkflowCollectionService.Argument arg = clearService
						.getArgumentInstance();
				List<String> ids = new ArrayList<String>();
				ids.add(task.getOrderNetId());
				arg.ids = ids;
				// The clear service runs locally on this agent, not on the slave, and only for the
				// order net id of this task.
				clearService.doService(arg);

				String message = "Planning the remote service failed due to underlying exception on slave host: "
						+ sresult.getText();
				throw new RSPException(message, "rsp.message", "message",
						message);

			}

			// Save for later annulation
			this.remoteResult = (PlanRemoteOrderService.Result) sresult;
			// 2. Set Parameter in Order
			order = (Order) (RSPContainerHelper.getOrderMap(true).getEntryBy(task
					.getOrderNetId()));
			// The locator is set on the order first and, when an observer handler exists, the
			// handler is told the order changed. The same value then goes into the task
			// objectives, where unplan and the rollback read it.
			SetParameterCommand command = new SetParameterCommand();
			command.setElement(order);
			command.setParameterId("slaveTaskLocator");
			command.setParameterValue(this.remoteResult.getConsumeTaskLocator());
			command.doCommand();

			ObserverHandler handler = RSPContainerHelper.getObserverHandler(false);
			if (handler != null) {
				handler.update(Order.class.getName(), order);
			}

			// Replace Parameter on Task
			command = new SetParameterCommand();
			command.setElement(task.getObjectives());
			command.setParameterId("slaveTaskLocator");
			command.setParameterValue(this.remoteResult.getConsumeTaskLocator());
			command.doCommand();

			// 3. Evaluate Subworkflow
			if (script != null) {
				// evaluateSubWorkflow is reached here only with a non-null iterator, because
				// script stays null when no iterator was passed.
				subWorkflow = evaluateSubWorkflow(task, script, order, iterator,
						this.remoteResult);

				// 4. Recursively plan Elements in Subworkflow
				ListIterator<WorkflowElement> subIterator = subWorkflow
						.getOriginalElementList().listIterator();
				// Each element is planned with its own direction objective and the planning
				// horizon of its time relation. Task elements also get subIterator, while
				// sub-workflows are planned without it.
				while (subIterator.hasNext()) {
					element = subIterator.next();
					result = null;
					if (element instanceof Task) {
						Task subTask = (Task) element;
						// A sub-element without a direction objective leaves direction null, and
						// the call to getValue fails.
						StringParameter direction = (StringParameter) subTask
								.getObjectiveBy("direction");
						result = WorkflowPlanning.planTask(subTask, subTask
								.getTimeRelation().getPlanningHorizon(subTask,
										direction.getValue()), subIterator,
								false, true, direction.getValue(),true);
					} else if (element instanceof Workflow) {
						Workflow workflow = (Workflow) element;
						TimeRelation timeRelation = element.getTimeRelation();
						StringParameter direction = (StringParameter) element
								.getObjectiveBy("direction");
						result = WorkflowPlanning.planSubworkflow(workflow,
								timeRelation.getPlanningHorizon(element, direction.getValue()), false, true,direction.getValue(),true);
					}
					// Only status 2 aborts the loop. A null result, e.g. for an element that is
					// neither a Task nor a Workflow, or any other status lets the loop go on.
					if (result != null && result.getStatus() == 2) {
						RSPException exception = new RSPException(
								"Planning failed for element $className with id $id .\nCaused by:\n $message",
								"rsp.planningFailureOnElement");
						exception.addProperty("className", element
								.getClass().getSimpleName());
						exception.addProperty("id", element.getId());
						exception.addProperty("message", result
								.getMessage());
						throw exception;
					}
				}
			}
		}
	}

	/**
	 * Looks under Elements of the task's parent for a workflow named after the task, e.g.
	 * "T1_subWorkflow" for task id T1, and returns it when found, so planning the same master task
	 * again reuses one sub-workflow. Otherwise it builds one from the master task, the script, the
	 * order and the duration, end and quantity of the slave's consume task. It inserts the new
	 * workflow through the iterator and, when the container has intrinsic persistence, saves the
	 * top-level workflow.
	 */
	private Workflow evaluateSubWorkflow(Task task, Script script,
			Order order, ListIterator<WorkflowElement> iterator,
			PlanRemoteOrderService.Result result) {
		logger.info("Evaluating Recursive Subworkflow...");
		// Check if we have already created such an element
		String finalLevelName = task.getId() + "_subWorkflow";
		Locator locator = new Locator();
		locator.append("Elements");
		locator.append(finalLevelName);
		logger.info("Searching for recursive workflow...");

		IAgentObject foundObject;
		foundObject = task.getParent().getChildObject(locator,locator.iterator());
		logger.info("Found object: " + foundObject);

		// The found object must be a Workflow and its id must match exactly; anything else falls
		// through to creation.
		if (foundObject instanceof Workflow) {
			// Check if this is what we are searching for by comparing ids
			if (((Workflow) foundObject).getId().equals(finalLevelName)) {
				// We found our workflow
				return (Workflow) foundObject;
			}
			// Continue to search
		}

		// We can be planning neutral
		// Therefore the iterator might be null!
		if (iterator == null) {
			// An iterator is needed to insert a new workflow, so without one the lookup failure is
			// final.
			String message = "Could not find the recursive workflow for the master task: "
					+ task.getLocator().toString()
					+ "\nUsing Locator: "
					+ locator.toString();
			throw new RSPException(message, "rsp.message", "message", message);
		}

		// workflow has not yet been created. We need
		// to build it
		CreateWorkflowFromRemoteTaskCommand command = new CreateWorkflowFromRemoteTaskCommand();
		command.setMasterTask(task);
		command.setScript(script);
		command.setOrder(order);

		command.setSlaveTaskDuration(result.getConsumeTaskDuration());
		command.setSlaveTaskEnd(result.getConsumeTaskEnd());
		command.setSlaveTaskQuantity(result.getConsumeTaskQuantity());

		command.doCommand();

		// ListIterator.add inserts the new workflow just before the cursor, so the next call to
		// next on the caller's iterator does not return it.
		Workflow subWorkflow = command.getWorkflow();

		// 2. Add Elements to iterator
		iterator.add(subWorkflow);

		// The whole top-level workflow is persisted, which records the inserted sub-workflow. Any
		// failure is logged and rethrown as an RSPException that names this class.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			try {
				Workflow topLevel = task.getTopLevelWorkflow();
				RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO()
						.update(topLevel);
			} catch (Exception e) {
				logger.error(e, e);
				RSPException exception = new RSPException(
						"Persistence operation failed in command "
								+ this.getClass().getSimpleName(),
						"rsp.command.persistence.failed");
				exception.addProperty("command", this.getClass()
						.getSimpleName());
				throw exception;
			}
		}
		return subWorkflow;
	}

	/**
	 * Sends this agent's own registry address and port from configuration (null when unset), along
	 * with the task locator, quantity, end time as plan date, slave order template and order net
	 * id, to the slave's PlanRemoteOrderService. The port is checked before authentication. The
	 * result is returned without checking its status; planMasterTask decides whether it counts as
	 * success.
	 */
	private ServiceResult planRemoteOrder(Task task) {
		logger.info("Planning Remote Order...");
		String templateLocator = getStringObjective(task,
				"slaveOrderTemplateLocator");
		String slaveIP = getStringObjective(task, "slaveIP");
		int slavePort = getIntegerObjective(task, "slavePort");

		PlanRemoteOrderService service = new PlanRemoteOrderService();
		PlanRemoteOrderService.Argument arg = service.getArgumentInstance();
		arg.masterIpAdress = RSPConfig.getProperty(RemotePlanning.class.getName(),
				"registry.address", null);
		arg.masterPort = RSPConfig.getPropertyInt(RemotePlanning.class.getName(),
				"registry.port", null);
		arg.masterTaskLocator = task.getLocator().toString();
		arg.quantity = task.getQuantity();
		arg.planDate = task.getEnd();
		arg.templateLocator = templateLocator;
		arg.masterOrderId = task.getOrderNetId();

		// The port range is the same 1..65535 check as in unplan.
		if (slavePort < 1) {
			String message = "The slavePort is not valid: Port " + slavePort
					+ " is too small!";
			throw new RSPException(message, "rsp.message", "message", message);
		}
		if (slavePort > 65535) {
			String message = "The slavePort is not valid: Port " + slavePort
					+ " is too big!";
			throw new RSPException(message, "rsp.message", "message", message);
		}

		logger.info("Performing remote planning of task "
				+ task.getLocator().toString() + "on Slave Agent: " + slaveIP
				+ ":" + slavePort);

		// 1.) Authenticate remote repository
		Certificate certificate = authenticate(slaveIP, slavePort);

		System.out.println(">> got an certificate");

		// 2.) Do Service
		ServiceResult result = RSPRemoteHelper.doService(service, arg, slaveIP,
				slavePort, certificate);

		// 3.) Invalidate Certificate
		RSPRemoteHelper.invalidateSession(certificate, slaveIP, slavePort);

		return result;
	}

	/**
	 * Logs in on another agent with the account of the settings remote.user and remote.password
	 * (both "admin" when unset).
	 */
	private static Certificate authenticate(String host, int port) {
		return RSPRemoteHelper.authenticate(
				RSPConfig.getProperty(RemotePlanning.class.getName(), "remote.user", "admin"),
				RSPConfig.getProperty(RemotePlanning.class.getName(), "remote.password", "admin"), host, port);
	}

	/**
	 * Undoes a failed master planning. The slave is asked to annul only when it had answered with
	 * status 1. Errors from that call are logged and swallowed so that plan can rethrow the
	 * original exception. If the order was already fetched, slaveTaskLocator is reset to "?" on
	 * both the order and the task objectives.
	 */
	private void rollbackMasterChanges(Task task){
		if(this.remoteResult != null && this.remoteResult.getStatus() == 1){
			try {
				// This call must run before the reset below, because unplan reads slaveTaskLocator
				// from the task objectives to find the slave order to annul.
				unplan(task);
			} catch (Exception e) {
				logger.error("Oops. Unplanning on the slave failed:");
				logger.error(e, e);
			}
		}
		if(this.order != null){
			SetParameterCommand command = new SetParameterCommand();
			command.setElement(order);
			command.setParameterId("slaveTaskLocator");
			command.setParameterValue("?");
			command.doCommand();
			// Replace Parameter on Task
			command.setElement(task.getObjectives());
			// The same command is reused with only its element changed, so the task objectives get
			// the same parameter id and the value "?".
			command.doCommand();
		}
	}
	
	/**
	 * Throws a DataModelException when the objective is missing or its class is not exactly
	 * expectedClass. A subclass of the expected type is rejected too, because the check compares
	 * getClass values rather than using instanceof.
	 */
	protected void validateObjective(Objectives objectives,
			Parameter<?> param, Class<?> expectedClass, String key) {
		if (param == null) {
			DataModelException exception = new DataModelException(
					"Element $element with id $id not found on $parent with id $parentId .",
					"datamodel.secondaryElementNotFound");
			exception.addProperty("element", "parameter" + " on objective ");
			exception.addProperty("id", key);
			exception.addProperty("parent", Task.class.getSimpleName());
			exception.addProperty("parentId", objectives.getParent().getId());
			throw exception;
		}
		if (!param.getClass().equals(expectedClass)) {
			DataModelException exception = new DataModelException(
					"Parameter $locator is not of expected type $expectedClassName",
					"datamodel.parameterType");
			exception.addProperty("locator", param.getLocator().toString());
			exception
					.addProperty("expectedClassName",
							expectedClass != null ? expectedClass
									.getSimpleName() : "null");
			throw exception;
		}
	}

	/**
	 * Helper method to extract the parameter from the objectives and to verify
	 * the type. If the parameter is missing or of another type, an exception
	 * is thrown
	 */
	protected int getIntegerObjective(Task task, String key) {
		Objectives objectives = task.getObjectives();
		Parameter<?> param = task.getObjectiveBy(key);
		validateObjective(objectives, param, IntegerParameter.class, key);
		return ((IntegerParameter) param).getValue();
	}

	/**
	 * Follows the same lookup and validation as getIntegerObjective, for a FloatParameter.
	 */
	protected double getFloatObjective(Task task, String key) {
		Objectives objectives = task.getObjectives();
		Parameter<?> param = task.getObjectiveBy(key);
		validateObjective(objectives, param, FloatParameter.class, key);
		return ((FloatParameter) param).getValue();
	}

	/**
	 * This getter backs remoteType, slaveIP and the locator objectives read in this policy.
	 */
	protected String getStringObjective(Task task, String key) {
		Objectives objectives = task.getObjectives();
		Parameter<?> param = task.getObjectiveBy(key);
		validateObjective(objectives, param, StringParameter.class, key);
		return ((StringParameter) param).getValue();
	}

	/**
	 * Returns the value of a DurationParameter as a long.
	 */
	protected long getDurationObjective(Task task, String key) {
		Objectives objectives = task.getObjectives();
		Parameter<?> param = task.getObjectiveBy(key);
		validateObjective(objectives, param, DurationParameter.class, key);
		return ((DurationParameter) param).getValue();
	}

	/**
	 * Adds no checks beyond those of ComponentPlanning.
	 */
	@Override
	public void validate(IPolicyContainer container) {
		super.validate(container);
	}

	/**
	 * Asks the license handler whether this policy instance is allowed to run.
	 */
	public boolean verify() {
		return RSPContainerHelper.getLicenseHandler().verify(this);
	}

	/**
	 * Looks up the script named by the resource's script parameter. No parameter, a non-string
	 * parameter or the value "-" means no script, and null is returned, so no sub-workflow is
	 * built. A name that is missing from the script map throws a DataModelException.
	 */
	protected Script evaluateScript(Task task) {
		Parameter<?> parameter;

		parameter = task.getResource().getParameterBy("script");
		if (parameter == null) {
			return null;
		}

		if (!(parameter instanceof StringParameter)) {
			return null;
		}

		String value = ((StringParameter) parameter).getValue();

		if (value.equals("-")) {
			return null;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		Script script = (Script) RSPContainerHelper.getScriptMap(true).getEntryBy(value);

		if (script == null) {
			DataModelException exception = new DataModelException(
					"Lookup failed for $className with key $key",
					"datamodel.agentObjectNotFound");
			exception.addProperty("className", Script.class.getSimpleName());
			exception.addProperty("key", value);
			throw exception;
		}
		return script;
	}
}
