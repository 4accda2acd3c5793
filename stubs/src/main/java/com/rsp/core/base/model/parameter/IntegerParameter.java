// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model.parameter;

public class IntegerParameter extends Parameter<Integer> {

	public IntegerParameter(String id, String name, Integer value) {
		super(id, name, value);
	}

	@Override
	public IntegerParameter getCopy() {
		return new IntegerParameter(id, name, value);
	}

	@Override
	protected Integer parse(String text) {
		return Integer.valueOf(text.trim());
	}
}
