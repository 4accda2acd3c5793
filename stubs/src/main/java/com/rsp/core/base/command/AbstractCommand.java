// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.command;

import com.rsp.core.base.model.IAgentObject;
import com.rsp.core.base.model.PolicyContainer;
import com.rsp.core.base.transaction.TransactionThreadLocal;

import org.apache.log4j.Logger;

public abstract class AbstractCommand implements Command {

	protected static Logger logger = Logger.getLogger(AbstractCommand.class);

	public abstract void doCommand();

	public abstract void undo();

	/**
	 * Locks the object until the current commit ends; null is ignored.
	 */
	protected void lockObject(IAgentObject object) {
		if (object != null) {
			TransactionThreadLocal.getTransaction().lock(((PolicyContainer) object).getLock());
		}
	}
}
