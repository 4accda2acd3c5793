// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model.parameter;

/**
 * A point in time in milliseconds since the epoch.
 */
public class DateParameter extends Parameter<Long> {

	public DateParameter(String id, String name, Long value) {
		super(id, name, value);
	}

	@Override
	public DateParameter getCopy() {
		return new DateParameter(id, name, value);
	}

	@Override
	protected Long parse(String text) {
		return Long.valueOf(text.trim());
	}
}
