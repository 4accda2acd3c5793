// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.command;

import com.rsp.core.base.model.Order;
import com.rsp.core.base.transaction.TransactionThreadLocal;

/**
 * Reports the changed order, so that observers hear of it after the commit.
 */
public class UpdateOrderCommand extends AbstractCommand {

	private Order order;

	public void setOrder(Order order) {
		this.order = order;
	}

	@Override
	public void doCommand() {
		TransactionThreadLocal.getTransaction().getFilter().update(order);
	}

	@Override
	public void undo() {
	}
}
