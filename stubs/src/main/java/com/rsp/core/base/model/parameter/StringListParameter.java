// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model.parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of strings; getValue gives the live list, and the text form separates the values by ",".
 */
public class StringListParameter extends Parameter<List<String>> {

	public StringListParameter(String id, String name, List<String> value) {
		super(id, name, new ArrayList<String>(value));
	}

	@Override
	public StringListParameter getCopy() {
		return new StringListParameter(id, name, value);
	}

	@Override
	protected List<String> parse(String text) {
		return new ArrayList<String>(text.isEmpty() ? List.of() : Arrays.asList(text.split(",")));
	}

	@Override
	public String getValueAsString() {
		return String.join(",", value);
	}
}
