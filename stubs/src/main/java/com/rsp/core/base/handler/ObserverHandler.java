// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.handler;

import com.rsp.core.base.AgentObserver;
import com.rsp.core.base.model.IObservable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes on the agent's changes to the observers registered for a type name.
 */
public class ObserverHandler {

	private final Map<String, List<AgentObserver>> observers = new HashMap<String, List<AgentObserver>>();

	public synchronized void addObserver(String class4Type, AgentObserver observer) {
		observers.computeIfAbsent(class4Type, k -> new ArrayList<AgentObserver>()).add(observer);
	}

	public synchronized void removeObserver(String class4Type, AgentObserver observer) {
		List<AgentObserver> list = observers.get(class4Type);
		if (list != null) {
			list.remove(observer);
		}
	}

	private synchronized List<AgentObserver> observersOf(String class4Type) {
		return new ArrayList<AgentObserver>(observers.getOrDefault(class4Type, List.of()));
	}

	public void add(String class4Type, IObservable observable) {
		observersOf(class4Type).forEach(o -> o.add(class4Type, observable));
	}

	public void update(String class4Type, IObservable observable) {
		observersOf(class4Type).forEach(o -> o.update(class4Type, observable));
	}

	public void updateAll(String class4Type, List<? extends IObservable> observables) {
		observersOf(class4Type).forEach(o -> o.updateAll(class4Type, observables));
	}

	public void remove(String class4Type, IObservable observable) {
		observersOf(class4Type).forEach(o -> o.remove(class4Type, observable));
	}
}
