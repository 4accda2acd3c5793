// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model;

import com.rsp.core.base.model.parameter.Parameter;
import com.rsp.core.helper.Locator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Root of the model elements: an id, a name, a type and parameters by id.
 */
public abstract class ParameterizedElement {

	protected String id;

	protected String name;

	protected String type;

	private final Map<String, Parameter<?>> parameters = new LinkedHashMap<String, Parameter<?>>();

	protected ParameterizedElement(String id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public abstract Locator getLocator();

	/**
	 * Copies the id, name, type and a copy of every parameter into the given element.
	 */
	protected void deepCopy(ParameterizedElement o) {
		o.id = id;
		o.name = name;
		o.type = type;
		for (Parameter<?> parameter : parameters.values()) {
			o.addParameter(parameter.getCopy());
		}
	}

	public Parameter<?> getParameterBy(String id) {
		return parameters.get(id);
	}

	/**
	 * Adds the parameter, replacing one with the same id.
	 */
	public void addParameter(Parameter<?> parameter) {
		parameter.setParent(this);
		parameters.put(parameter.getId(), parameter);
	}

	public boolean hasParameter(String id) {
		return parameters.containsKey(id);
	}

	public Parameter<?> removeParameterBy(String id) {
		return parameters.remove(id);
	}

	public Set<String> getParameterKeySet() {
		return parameters.keySet();
	}

	public List<Parameter<?>> getParameterAsList() {
		return new ArrayList<Parameter<?>>(parameters.values());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
