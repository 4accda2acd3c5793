package com.brimerel.aps.service;

import com.brimerel.aps.command.SetOrderProcessingStateCommand;
import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.constants.ProcessingState;
import com.rsp.core.base.service.AbstractService;
import com.rsp.core.base.service.ServiceArgument;
import com.rsp.core.base.service.ServiceResult;
import com.rsp.core.base.service.SimpleServiceResult;
import com.rsp.core.base.transaction.RSPTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The SwitchOrderProcessingStateService switches the processing state of the order. OPEN - CLOSED.
 */
public class SwitchOrderProcessingStateService extends AbstractService {
	private static final long serialVersionUID = 1L;

	/**
	 * Switches the processing state of each order in the arguments list:
	 * CLOSED orders become OPEN, all others become CLOSED.
	 *
	 * @param arg the argument holding "orderIds": the list of orders' IDs.
	 *
	 * @return an empty service result.
	 */
	public ServiceResult doService(ServiceArgument arg) throws Exception {
		Argument arguments = (Argument)arg;
		RSPTransaction transaction = BrimerelAgent.getTransaction(this);
		ElementMap orders = RSPContainerHelper.getOrderMap(true);
		// All switches are committed together in one transaction, so no order changes until the
		// loop is done.
		for (String orderId : arguments.orderIds) {
			Order order = (Order)orders.getEntryBy(orderId);
			// Every state other than CLOSED, not only OPEN, switches to CLOSED.
			ProcessingState switchTo = ProcessingState.CLOSED;
			// Each order's target is taken from its state before the commit, so an id listed twice
			// gets two commands built from the same starting state.
			if (order.getProcessingState() == ProcessingState.CLOSED) switchTo = ProcessingState.OPEN;

			SetOrderProcessingStateCommand command = new SetOrderProcessingStateCommand();
			command.setOrder(order);
			command.setProcessingState(switchTo);
			transaction.addCommand(command);
		}
		transaction.commit();
		return new SimpleServiceResult();
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
		public List<String> orderIds = new ArrayList<String>();
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
}
