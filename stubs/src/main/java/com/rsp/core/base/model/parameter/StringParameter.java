// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model.parameter;

public class StringParameter extends Parameter<String> {

	public StringParameter(String id, String name, String value) {
		super(id, name, value);
	}

	@Override
	public StringParameter getCopy() {
		return new StringParameter(id, name, value);
	}

	@Override
	protected String parse(String text) {
		return text;
	}
}
