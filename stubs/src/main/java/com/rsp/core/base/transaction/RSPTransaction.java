// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.transaction;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.Command;
import com.rsp.core.base.handler.ObserverHandler;
import com.rsp.core.base.model.IAgentObject;
import com.rsp.core.base.model.IObservable;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.function.BiConsumer;

/**
 * Runs its commands in order on commit, undoes the done ones in reverse when one fails, tells the
 * observers about the orders and resources its filter collected, then releases its locks.
 */
public class RSPTransaction {

	private final List<Command> commands = new ArrayList<Command>();

	private final ObjectFilter filter = new ObjectFilter();

	private final List<Lock> locks = new ArrayList<Lock>();

	private boolean committing;

	public void addCommand(Command command) {
		commands.add(command);
	}

	public List<Command> getCommands() {
		return commands;
	}

	public ObjectFilter getFilter() {
		return filter;
	}

	/**
	 * This stand-in makes no intrinsic updates, so there is nothing to suppress.
	 */
	public void setSuppressIntrinsicUpdates(boolean suppressIntrinsicUpdates) {
	}

	/**
	 * Holds the lock until the commit ends; outside a commit nothing is locked.
	 */
	public void lock(Lock lock) {
		if (committing) {
			lock.lock();
			locks.add(lock);
		}
	}

	public void commit() {
		RSPTransaction outer = TransactionThreadLocal.set(this);
		committing = true;
		try {
			List<Command> done = new ArrayList<Command>();
			try {
				for (Command command : commands) {
					command.doCommand();
					done.add(command);
				}
			} catch (RuntimeException e) {
				for (int i = done.size() - 1; i >= 0; i--) {
					done.get(i).undo();
				}
				throw e;
			}
			notifyObservers();
		} finally {
			committing = false;
			for (int i = locks.size() - 1; i >= 0; i--) {
				locks.get(i).unlock();
			}
			locks.clear();
			TransactionThreadLocal.set(outer);
		}
	}

	private void notifyObservers() {
		ObserverHandler handler = RSPContainerHelper.getObserverHandler(true);
		tell(filter.added, handler::add);
		tell(filter.updated, handler::update);
		tell(filter.removed, handler::remove);
	}

	/**
	 * Observers register for orders and resources by class name; other objects are not observed.
	 */
	private static void tell(Set<IAgentObject> objects, BiConsumer<String, IObservable> call) {
		for (IAgentObject object : objects) {
			if (object instanceof Order) {
				call.accept(Order.class.getName(), (Order) object);
			} else if (object instanceof Resource) {
				call.accept(Resource.class.getName(), (Resource) object);
			}
		}
	}
}
