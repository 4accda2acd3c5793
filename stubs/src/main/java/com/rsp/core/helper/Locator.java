// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * A path of strings naming an agent object, written with "/" (e.g. "Workflow/O1/Elements/T1").
 */
public class Locator {

	private final List<String> path = new ArrayList<String>();

	public Locator() {
	}

	public Locator(String locator) {
		if (locator != null && !locator.isEmpty()) {
			path.addAll(Arrays.asList(locator.split("/")));
		}
	}

	public Locator append(String element) {
		path.add(element);
		return this;
	}

	public List<String> getPath() {
		return path;
	}

	public ListIterator<String> iterator() {
		return path.listIterator();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Locator && path.equals(((Locator) obj).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return String.join("/", path);
	}
}
