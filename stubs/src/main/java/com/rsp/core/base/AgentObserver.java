// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base;

import com.rsp.core.base.model.IObservable;

import java.util.Collection;
import java.util.List;

/**
 * Hears of the objects of a type (its class name) that the agent adds, updates and removes.
 */
public interface AgentObserver {

	void add(String class4Type, IObservable observable);

	void addAll(String class4Type, List<? extends IObservable> observables);

	void remove(String class4Type, IObservable observable);

	void removeAll(String class4Type, List<? extends IObservable> observables);

	void update(String class4Type, IObservable observable);

	void updateAll(String class4Type, List<? extends IObservable> observables);

	void handleException(Exception e);

	void inputChanged(String class4Type, Collection<? extends IObservable> inputs);
}
