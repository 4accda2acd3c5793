package com.brimerel.aps.service;

import com.brimerel.aps.command.PlanRemoteOrderCommand;
import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.IAgentObject;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Script;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.service.AbstractService;
import com.rsp.core.base.service.ServiceArgument;
import com.rsp.core.base.service.ServiceResult;
import com.rsp.core.base.service.SimpleServiceResult;
import com.rsp.core.base.transaction.RSPTransaction;
import com.rsp.core.helper.Locator;

/**
 * Plans an order from an order template, using the script named in the template's "script" parameter,
 * on behalf of a remote master task. The service has the following parameters:
 * - templateLocator: the locator of the order template
 * - masterIpAdress: The ip address of the RemoteMasterTask
 * - masterPort: the port of the RemoteMasterTask
 * - masterTaskLocator: The id of the RemoteMasterTask
 * - masterOrderId: The id of the master order
 * - planDate: The date when the order consumption takes place
 * - quantity: The quantity to be consumed
 *
 */
public class PlanRemoteOrderService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {
		Argument arguments = (Argument)arg;

		//find the template
		IAgentObject agentObject = BrimerelAgent.getRootObject(new Locator(arguments.templateLocator));
		// Anything that does not resolve to an Order, including an unknown locator, is reported as
		// a missing template before any script lookup or transaction starts.
		if (!(agentObject instanceof Order)) {
			String message = "The Order template with the id " + arguments.templateLocator + " was not found!";
			throw new RSPException(message,"rsp.message","message",message);
		}
		Order order = (Order)agentObject;

		//find the script
		StringParameter scriptParameter = (StringParameter)order.getParameterBy("script");
		if (scriptParameter==null) {
			String message = "The Template " + arguments.templateLocator + " has not script Parameter!";
			throw new RSPException(message,"rsp.message","message",message);
		}
		String scriptId = scriptParameter.getValue();
		// A script id that is not in the script map gives null, so no transaction is ever opened
		// for an unknown script.
		Script script = (Script)RSPContainerHelper.getScriptMap(true).getEntryBy(scriptId);
		if (script==null) {
			String message = "The script " + scriptId + " does not exist!";
			throw new RSPException(message,"rsp.message","message",message);
		}

		//prepare and execute transaction
		RSPTransaction transaction = BrimerelAgent.getTransaction(this);
		PlanRemoteOrderCommand planRemoteOrderCommand = new PlanRemoteOrderCommand();
		planRemoteOrderCommand.setTemplate(order);
		planRemoteOrderCommand.setScript(script);
		planRemoteOrderCommand.setMasterIpAdress(arguments.masterIpAdress);
		planRemoteOrderCommand.setMasterPort(arguments.masterPort);
		planRemoteOrderCommand.setMasterTaskLocator(arguments.masterTaskLocator);
		planRemoteOrderCommand.setPlanDate(arguments.planDate);
		planRemoteOrderCommand.setQuantity(arguments.quantity);
		planRemoteOrderCommand.setMasterOrderId(arguments.masterOrderId);

		// All inputs are validated above, so the command is only committed with a resolved
		// template and script.
		transaction.addCommand(planRemoteOrderCommand);
		transaction.commit();

		//return the output
		String consumeTaskLocator = planRemoteOrderCommand.getConsumeTaskLocator();
		long consumeTaskEnd = planRemoteOrderCommand.getConsumeTaskEnd();
		long consumeTaskDuration = planRemoteOrderCommand.getConsumeTaskDuration();
		double consumeTaskQuantity = planRemoteOrderCommand.getConsumeTaskQuantity();

		// The result carries only what the command reports about the consume task; the remote
		// master fields are not echoed back.
		return new Result(consumeTaskLocator,consumeTaskEnd,consumeTaskDuration,consumeTaskQuantity);
	}

	/**
	 * Public fields are filled in by whoever fills the argument before doService; none are checked
	 * here except the template locator.
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		public String templateLocator;
		public String masterIpAdress;
		public int masterPort;
		public String masterTaskLocator;
		public String masterOrderId;
		public long planDate;
		public double quantity;

	}
	public class Result extends SimpleServiceResult {
		private static final long serialVersionUID = 1L;

		public Result(String consumeTaskLocator, long consumeTaskEnd,
				long consumeTaskDuration, double consumeTaskQuantity) {
			super();
			this.consumeTaskLocator = consumeTaskLocator;
			this.consumeTaskEnd = consumeTaskEnd;
			this.consumeTaskDuration = consumeTaskDuration;
			this.consumeTaskQuantity = consumeTaskQuantity;
		}
		private String consumeTaskLocator;
		private long consumeTaskEnd;
		private long consumeTaskDuration;
		private double consumeTaskQuantity;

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
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
}
