// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.AbstractCommand;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.transaction.TransactionThreadLocal;

import java.util.List;

/**
 * Moves a task and the tasks after it in its workflow by the time shift, with their bookings.
 */
public class ShiftAndRescheduleTaskCommand extends AbstractCommand {

	private Task task;

	private long timeShift;

	public void setTask(Task task) {
		this.task = task;
	}

	public void setTimeShift(long timeShift) {
		this.timeShift = timeShift;
	}

	@Override
	public void doCommand() {
		shift(timeShift);
	}

	@Override
	public void undo() {
		shift(-timeShift);
	}

	private void shift(long by) {
		List<Task> tasks = task.getParent().getElementsFlatList();
		for (Task shifted : tasks.subList(tasks.indexOf(task), tasks.size())) {
			shifted.setStart(shifted.getStart() + by);
			if (shifted.getResource() != null) {
				lockObject(shifted.getResource());
				shifted.getResource().updateActivityFor(shifted);
			}
		}
		Order order = RSPContainerHelper.getOrderMap(true).getEntryBy(task.getOrderNetId());
		if (order != null) {
			TransactionThreadLocal.getTransaction().getFilter().update(order);
		}
	}
}
