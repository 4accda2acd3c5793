/*
 * Shifts a task, looked up by locator, so that it starts at the master start time given in the
 * argument. The work runs only while the lock of the task's resource is held: the task is tagged
 * with a changeRequestFrom parameter, and then one ShiftAndRescheduleTaskCommand is committed in a
 * transaction. The shift is the requested start minus the task's current start. If tryLock fails,
 * the task is left untouched and the same result is still returned.
 */
package com.brimerel.aps.service;

import com.rsp.core.base.BrimerelAgent;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.IAgentObject;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.parameter.StringParameter;
import com.rsp.core.base.service.AbstractService;
import com.rsp.core.base.service.ServiceArgument;
import com.rsp.core.base.service.ServiceResult;
import com.rsp.core.base.service.SimpleServiceResult;
import com.rsp.core.base.transaction.RSPTransaction;
import com.rsp.core.helper.Locator;
import com.rsp.core.planning.command.ShiftAndRescheduleTaskCommand;

public class RePlanSlaveTaskService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {
		Argument arguments = (Argument)arg;

		// The locator is used as given; any object that is not a Task, including no object at all,
		// ends in an RSPException.
		IAgentObject agentObject = BrimerelAgent.getAgentObject(arguments.masterTaskLocator);
		if (!(agentObject instanceof Task)) {
			String message = "The slaveTaskLocator did not evaluate to a Task object: " + arguments.masterTaskLocator.toString();
			throw new RSPException(message,"rsp.message","message",message);
		}

		Task task = (Task)agentObject;
		if (task.getResource().getLock().tryLock()) {
			try {
				// The parameter value "Reschedule" tags the task before it is shifted; the same
				// parameter object is passed to addParameter on both lines.
				StringParameter param = new StringParameter("changeRequestFrom","changeRequestFrom","Reschedule");
				task.addParameter(param);
				task.addParameter(param);

				//update transaction
				RSPTransaction transaction = BrimerelAgent.getTransaction(this);
				// For example, a master start of 1500 and a task start of 1000 give a shift of
				// 500. A master start of 800 would give a negative shift of -200.
				long timeShift = arguments.masterTaskStartTime - task.getStart();
				ShiftAndRescheduleTaskCommand command = new ShiftAndRescheduleTaskCommand();
				command.setTask(task);
				command.setTimeShift(timeShift);
				transaction.addCommand(command);
				transaction.commit();
			} finally {
				// Unlocking in finally frees the resource lock even when commit throws.
				task.getResource().getLock().unlock();
			}
		}
		// The result is 1 whether or not the lock was taken.
		return new SimpleServiceResult(1);
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		public Locator masterTaskLocator;
		public long masterTaskStartTime;
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
}
