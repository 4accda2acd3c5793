// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Elements by id, in the order they were added.
 */
public class ElementMap<T extends ParameterizedElement> {

	private final Map<String, T> entries = new LinkedHashMap<String, T>();

	public synchronized T getEntryBy(String id) {
		return entries.get(id);
	}

	public synchronized List<T> asList() {
		return new ArrayList<T>(entries.values());
	}

	public synchronized void addEntry(T element) {
		entries.put(element.getId(), element);
	}

	public synchronized T removeEntry(String id) {
		return entries.remove(id);
	}

	public synchronized void clear() {
		entries.clear();
	}
}
