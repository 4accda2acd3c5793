// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model;

import com.rsp.core.helper.Locator;

/**
 * A named template workflow; CreateWorkflowCommand copies it for an order.
 */
public class Script extends Workflow {

	public Script(String id, String name) {
		super(id, name, "Script");
	}

	@Override
	public Locator getLocator() {
		return new Locator("Script").append(id);
	}
}
