// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model.parameter;

/**
 * A duration in milliseconds.
 */
public class DurationParameter extends Parameter<Long> {

	public DurationParameter(String id, String name, Long value) {
		super(id, name, value);
	}

	@Override
	public DurationParameter getCopy() {
		return new DurationParameter(id, name, value);
	}

	@Override
	protected Long parse(String text) {
		return Long.valueOf(text.trim());
	}
}
