// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model;

import com.rsp.core.base.model.stateVariable.FloatState;
import com.rsp.core.helper.Locator;
import com.rsp.core.planning.policy.planning.ComponentPlanning;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A resource with state variables and one activity per booked task, keyed by the task's locator.
 * A "Capacity" FloatState carries the bookings on top of the model's own values.
 */
public class Resource extends PolicyContainer implements IObservable {

	private final Map<String, Object> stateVariables = new HashMap<String, Object>();

	private final Map<String, Activity> activityMap = new LinkedHashMap<String, Activity>();

	public Resource(String id, String name, String type) {
		super(id, name, type);
		addPolicy(new ComponentPlanning());
		addPolicy(new NoCalendar());
		addPolicy(new DefaultPlacementPolicy());
	}

	@Override
	public Locator getLocator() {
		return new Locator("Resource").append(id);
	}

	public Object getStateVariableBy(String id) {
		return stateVariables.get(id);
	}

	public void addStateVariable(String id, Object stateVariable) {
		stateVariables.put(id, stateVariable);
	}

	public Map<String, Activity> getActivityMap() {
		return activityMap;
	}

	/**
	 * Books the task for its quantity, or brings its booking up to date, and returns the booking.
	 */
	public Activity updateActivityFor(Task task) {
		return updateActivityFor(task, task.getQuantity());
	}

	/**
	 * Books the task for the quantity, or moves its booking: the capacity loses the old booking
	 * and gains the new one.
	 */
	public Activity updateActivityFor(Task task, double quantity) {
		Activity activity = activityMap.computeIfAbsent(task.getLocator().toString(), key -> new Activity(task));
		addToCapacity(activity, -activity.getQuantity());
		activity.update(task, quantity);
		addToCapacity(activity, quantity);
		return activity;
	}

	public Activity removeActivityFor(Task task) {
		Activity activity = activityMap.remove(task.getLocator().toString());
		if (activity != null) {
			addToCapacity(activity, -activity.getQuantity());
		}
		return activity;
	}

	private void addToCapacity(Activity activity, double amount) {
		Object capacity = stateVariables.get("Capacity");
		if (capacity instanceof FloatState && amount != 0) {
			((FloatState) capacity).add(activity.getStart(), activity.getEnd(), amount);
		}
	}
}
