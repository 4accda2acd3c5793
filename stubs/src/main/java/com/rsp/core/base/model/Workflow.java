// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.helper.Locator;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * An ordered list of tasks and sub-workflows. A top-level workflow has its order's id; its state
 * is the lowest state of its elements, and the order's state follows it.
 */
public class Workflow extends WorkflowElement {

	private final List<WorkflowElement> elements = new ArrayList<WorkflowElement>();

	private long date;

	public Workflow(String id, String name, String type) {
		super(id, name, type);
	}

	/**
	 * A copy under the given id, with a copy of every element.
	 */
	public Workflow copyAs(String newId) {
		Workflow copy = getCopy();
		copy.setId(newId);
		return copy;
	}

	@Override
	public Workflow getCopy() {
		Workflow copy = new Workflow(id, name, type);
		deepCopy(copy);
		copy.date = date;
		for (WorkflowElement element : elements) {
			copy.addElement((WorkflowElement) element.getCopy());
		}
		return copy;
	}

	public void addElement(WorkflowElement element) {
		element.setParent(this);
		elements.add(element);
		updateState();
	}

	public void removeElement(WorkflowElement element) {
		elements.remove(element);
		updateState();
	}

	public WorkflowElement getElementBy(String id) {
		for (WorkflowElement element : elements) {
			if (element.getId().equals(id)) {
				return element;
			}
		}
		return null;
	}

	public List<WorkflowElement> getOriginalElementList() {
		return elements;
	}

	/**
	 * A new list of every task, sub-workflows walked in order.
	 */
	@SuppressWarnings("unchecked")
	public <T extends WorkflowElement> List<T> getElementsFlatList() {
		List<T> tasks = new ArrayList<T>();
		for (WorkflowElement element : elements) {
			if (element instanceof Workflow) {
				tasks.addAll(((Workflow) element).<T> getElementsFlatList());
			} else {
				tasks.add((T) element);
			}
		}
		return tasks;
	}

	/**
	 * Walks the "Elements/id" pairs left in the iterator, starting at this workflow.
	 */
	public IAgentObject getChildObject(Locator locator, ListIterator<String> iterator) {
		if (!iterator.hasNext()) {
			return this;
		}
		if (!"Elements".equals(iterator.next()) || !iterator.hasNext()) {
			return null;
		}
		WorkflowElement element = getElementBy(iterator.next());
		if (element instanceof Workflow) {
			return ((Workflow) element).getChildObject(locator, iterator);
		}
		return iterator.hasNext() ? null : element;
	}

	/**
	 * Takes the lowest state of the elements and passes the change up to the parent or, for a
	 * registered top-level workflow, to its order.
	 */
	public void updateState() {
		if (!elements.isEmpty()) {
			PlanningState lowest = PlanningState.values()[PlanningState.values().length - 1];
			for (WorkflowElement element : elements) {
				if (element.getState().compareTo(lowest) < 0) {
					lowest = element.getState();
				}
			}
			state = lowest;
		}
		if (parent != null) {
			parent.updateState();
		} else if (RSPContainerHelper.getWorkflowMap(true).getEntryBy(id) == this) {
			Order order = RSPContainerHelper.getOrderMap(true).getEntryBy(id);
			if (order != null) {
				order.setState(state);
			}
		}
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * The earliest start of the planned tasks, or the date if none is planned.
	 */
	public long getStart() {
		long start = Long.MAX_VALUE;
		for (Task task : this.<Task> getElementsFlatList()) {
			if (task.getState().compareTo(PlanningState.PLANNED) >= 0) {
				start = Math.min(start, task.getStart());
			}
		}
		return start == Long.MAX_VALUE ? date : start;
	}

	/**
	 * The latest end of the planned tasks, or the date if none is planned.
	 */
	public long getEnd() {
		long end = Long.MIN_VALUE;
		for (Task task : this.<Task> getElementsFlatList()) {
			if (task.getState().compareTo(PlanningState.PLANNED) >= 0) {
				end = Math.max(end, task.getEnd());
			}
		}
		return end == Long.MIN_VALUE ? date : end;
	}

	public long getDuration() {
		return getEnd() - getStart();
	}
}
