/*
 * Changes an order's processing state together with its planned workflow and every task in that
 * workflow, and can revert the change. doCommand records the order's current state and looks the
 * workflow up by order id. It then locks the order and workflow, sets the new state on them and on
 * each task in the flat task list, and refreshes each task's resource activity. Finally it hands
 * the touched objects to the transaction filter and, when the container has built-in persistence,
 * writes them through the DAOs. undo repeats the same walk using the recorded state. setOrder and
 * setProcessingState must be called before doCommand.
 */
package com.brimerel.aps.command;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.command.AbstractCommand;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.Activity;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.constants.ProcessingState;
import com.rsp.core.base.persistence.PersistenceHandler;
import com.rsp.core.base.transaction.ObjectFilter;
import com.rsp.core.base.transaction.TransactionThreadLocal;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Sets the {@link ProcessingState} of an Order. Undo-able.
 *
 */
public class SetOrderProcessingStateCommand extends AbstractCommand {

    /**
     * Target of the command; a null order makes doCommand throw and undo return without doing
     * anything.
     */
    protected Order order;

    /**
     * New state that doCommand applies to the order, the workflow and each task.
     */
    protected ProcessingState processingState;
    /**
     * Read from the order at the start of doCommand, before any check, and written back by undo;
     * setFormerState can override it.
     */
    private ProcessingState formerState;

    /**
     * Sets the {@link ProcessingState} of an Order, its planned {@link Workflow} and all the
     * workflow's tasks. Fails if the workflow is missing or not {@link PlanningState#PLANNED}.
     */
    @Override
    public void doCommand() {
        if (order == null) {
            throw new RSPException("Order is null!", "rsp.null", "something", "Order");
        }

        formerState = order.getProcessingState();

        // The workflow map is keyed by order id; nothing is changed unless this workflow exists
        // and is PLANNED, so a rejected call leaves order, workflow and tasks untouched.
        Workflow workflow = (Workflow) RSPContainerHelper.getWorkflowMap(true).getEntryBy(
                order.getId());
        if (workflow == null || workflow.getState() != PlanningState.PLANNED) {
            String msg = new StringBuilder().append("Object ").append(order.getLocator())
                    .append(" is not planned and cannot be set to processing state ")
                    .append(processingState).toString();
            RSPException e = new RSPException(msg, "rsp.cannotSetProcessingState");
            e.addProperty("locator", order.getLocator().toString());
            e.addProperty("state", processingState.toString());

            throw e;
        }

        // Locks are taken before any state is written.
        lockObject(order);
        lockObject(workflow);
        order.setProcessingState(processingState);
        workflow.setProcessingState(processingState);

        List<Task> tasks = workflow.getElementsFlatList();
        // A set, so an activity returned for several tasks is persisted only once.
        Collection<Activity> activities = new HashSet<Activity>();
        // Filter of the current thread's transaction; each resource that has a task, then the
        // order and the workflow, are passed to its update method.
        ObjectFilter filter = TransactionThreadLocal.getTransaction().getFilter();
        for (Task task : tasks) {
            task.setProcessingState(processingState);
            Resource res = task.getResource();
            if (res != null) {
                filter.update(res);
                // The resource recomputes its activity for the task after the task's state has
                // changed; a null result is not persisted.
                Activity activity = res.updateActivityFor(task);
                if (activity != null) {
                    activities.add(activity);
                }
            }
        }

        filter.update(order);
        filter.update(workflow);

        // Writes happen only with intrinsic persistence support; any failure is logged and
        // rethrown as an RSPException carrying the command's simple name, and the original
        // exception is not passed to it.
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
            PersistenceHandler handler;
            try {
                handler = RSPContainerHelper.getPersistenceHandler(true);
                handler.getOrderDAO().update(order);
                handler.getTaskDAO().update(tasks);
                handler.getActivityDAO().update(activities);
                handler.getWorkflowDAO().update(workflow);
            } catch (Exception e) {
                logger.error(e, e);
                RSPException exception = new RSPException("Persistence operation failed in command "
                        + this.getClass().getSimpleName(), "rsp.command.persistence.failed");
                exception.addProperty("command", this.getClass().getSimpleName());

                throw exception;
            }
        }
    }

    /**
     * Restores formerState on the order, the workflow and the tasks and recomputes resource
     * activities as doCommand does, but without locks or filter updates.
     */
    @Override
    public void undo() {
        // A null order or a missing workflow means doCommand threw before changing anything, so
        // there is nothing to revert.
        if (order == null) {
            return; // doCommand has already thrown an exception
        }

        // If the workflow turns out to be missing below, this only writes back the value doCommand
        // read, so the order is effectively unchanged.
        order.setProcessingState(formerState);

        Workflow workflow = (Workflow) RSPContainerHelper.getWorkflowMap(true).getEntryBy(
                order.getId());
        if (workflow == null) {
            return; // doCommand has thrown before changing anything
        }
        workflow.setProcessingState(formerState);

        List<Task> tasks = workflow.getElementsFlatList();
        Collection<Resource> resources = new HashSet<Resource>();
        Collection<Activity> activities = new HashSet<Activity>();
        for (Task task : tasks) {
            task.setProcessingState(formerState);
            Resource res = task.getResource();
            if (res != null) {
                resources.add(res);
                Activity activity = res.updateActivityFor(task);
                if (activity != null) {
                    activities.add(activity);
                }
            }
        }

        // Same persistence and error handling as in doCommand.
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
            PersistenceHandler handler;
            try {
                handler = RSPContainerHelper.getPersistenceHandler(true);
                handler.getOrderDAO().update(order);
                handler.getTaskDAO().update(tasks);
                handler.getActivityDAO().update(activities);
                handler.getWorkflowDAO().update(workflow);
            } catch (Exception e) {
                logger.error(e, e);
                RSPException exception = new RSPException("Persistence operation failed in command "
                        + this.getClass().getSimpleName(), "rsp.command.persistence.failed");
                exception.addProperty("command", this.getClass().getSimpleName());

                throw exception;
            }
        }
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setProcessingState(ProcessingState processingState) {
        this.processingState = processingState;
    }

    public void setFormerState(ProcessingState formerState) {
        this.formerState = formerState;
    }
}
