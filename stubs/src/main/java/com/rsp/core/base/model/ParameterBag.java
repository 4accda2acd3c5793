// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model;

import com.rsp.core.helper.Locator;

/**
 * A set of parameters. A bag owned by an element is located below it, a bag without owner by its id.
 */
public class ParameterBag extends ParameterizedElement {

	protected ParameterizedElement parent;

	public ParameterBag(String id, String name, String type) {
		super(id, name, type);
	}

	public ParameterBag(String id, ParameterizedElement parent) {
		this(id, id, id);
		this.parent = parent;
	}

	@Override
	public Locator getLocator() {
		return parent == null ? new Locator(id) : parent.getLocator().append(id);
	}

	public ParameterBag getCopy() {
		ParameterBag copy = new ParameterBag(id, name, type);
		deepCopy(copy);
		return copy;
	}
}
