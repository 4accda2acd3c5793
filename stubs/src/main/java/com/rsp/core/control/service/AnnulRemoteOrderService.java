// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.control.service;

import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.RemoveOrderCommand;
import com.rsp.core.base.model.IAgentObject;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.service.AbstractService;
import com.rsp.core.base.service.ServiceArgument;
import com.rsp.core.base.service.ServiceResult;
import com.rsp.core.base.service.SimpleServiceResult;
import com.rsp.core.base.transaction.RSPTransaction;
import com.rsp.core.helper.Locator;
import com.rsp.core.planning.command.ClearWorkflowCommand;

/**
 * Annuls a slave order: clears the workflow of the order that holds the slave task and removes
 * the order. A locator that names no task (none was planned, or it is annulled already) leaves
 * nothing to annul.
 */
public class AnnulRemoteOrderService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument argument) {
		String locator = ((Argument) argument).slaveTaskLocator;
		IAgentObject object = BrimerelAgent.getAgentObject(new Locator(locator));
		if (!(object instanceof Task)) {
			return new SimpleServiceResult(1);
		}
		String orderId = ((Task) object).getOrderNetId();
		RSPTransaction transaction = BrimerelAgent.getTransaction(this);
		Workflow workflow = RSPContainerHelper.getWorkflowMap(true).getEntryBy(orderId);
		if (workflow != null) {
			ClearWorkflowCommand clear = new ClearWorkflowCommand();
			clear.setWorkflow(workflow);
			transaction.addCommand(clear);
		}
		Order order = RSPContainerHelper.getOrderMap(true).getEntryBy(orderId);
		if (order != null) {
			RemoveOrderCommand remove = new RemoveOrderCommand();
			remove.setOrder(order);
			transaction.addCommand(remove);
		}
		transaction.commit();
		return new SimpleServiceResult(1);
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		public String slaveTaskLocator;
	}
}
