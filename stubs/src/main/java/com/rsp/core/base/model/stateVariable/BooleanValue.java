// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model.stateVariable;

public class BooleanValue extends StateValue<Boolean> {

	public BooleanValue(Object owner, long time, boolean value) {
		super(owner, time, value);
	}
}
