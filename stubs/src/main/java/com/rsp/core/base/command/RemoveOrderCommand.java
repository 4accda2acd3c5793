// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.transaction.TransactionThreadLocal;

/**
 * Removes the order from the agent.
 */
public class RemoveOrderCommand extends AbstractCommand {

	private Order order;

	public void setOrder(Order order) {
		this.order = order;
	}

	@Override
	public void doCommand() {
		RSPContainerHelper.getOrderMap(true).removeEntry(order.getId());
		TransactionThreadLocal.getTransaction().getFilter().remove(order);
	}

	@Override
	public void undo() {
		RSPContainerHelper.getOrderMap(true).addEntry(order);
	}
}
