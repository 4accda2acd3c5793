// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model;

import com.rsp.core.helper.Locator;
import com.rsp.core.planning.policy.planning.ComponentPlanning;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A resource with state variables and one activity per booked task, keyed by the task's locator.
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
	 * Books the task, or brings its booking up to date, and returns the booking.
	 */
	public Activity updateActivityFor(Task task) {
		String key = task.getLocator().toString();
		Activity activity = activityMap.get(key);
		if (activity == null) {
			activity = new Activity(task);
			activityMap.put(key, activity);
		} else {
			activity.update(task);
		}
		return activity;
	}

	public Activity removeActivityFor(Task task) {
		return activityMap.remove(task.getLocator().toString());
	}
}
