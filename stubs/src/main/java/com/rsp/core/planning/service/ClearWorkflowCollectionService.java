// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.service;

import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.service.AbstractService;
import com.rsp.core.base.service.ServiceArgument;
import com.rsp.core.base.service.ServiceResult;
import com.rsp.core.base.service.SimpleServiceResult;
import com.rsp.core.base.transaction.RSPTransaction;
import com.rsp.core.planning.command.ClearWorkflowCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Clears the workflows of the listed orders in one transaction; unknown ids are passed over.
 */
public class ClearWorkflowCollectionService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument argument) {
		RSPTransaction transaction = BrimerelAgent.getTransaction(this);
		for (String id : ((Argument) argument).ids) {
			Workflow workflow = RSPContainerHelper.getWorkflowMap(true).getEntryBy(id);
			if (workflow != null) {
				ClearWorkflowCommand command = new ClearWorkflowCommand();
				command.setWorkflow(workflow);
				transaction.addCommand(command);
			}
		}
		transaction.commit();
		return new SimpleServiceResult(1);
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		public List<String> ids = new ArrayList<String>();
	}
}
