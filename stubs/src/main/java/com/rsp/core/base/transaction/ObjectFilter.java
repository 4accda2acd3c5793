// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.transaction;

import com.rsp.core.base.model.IAgentObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the objects a transaction added, updated and removed.
 */
public class ObjectFilter {

	final Set<IAgentObject> added = new LinkedHashSet<IAgentObject>();

	final Set<IAgentObject> updated = new LinkedHashSet<IAgentObject>();

	final Set<IAgentObject> removed = new LinkedHashSet<IAgentObject>();

	public void add(IAgentObject object) {
		added.add(object);
	}

	public void update(IAgentObject object) {
		updated.add(object);
	}

	public void remove(IAgentObject object) {
		removed.add(object);
	}
}
