// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model.parameter;

import com.rsp.core.base.model.ParameterizedElement;
import com.rsp.core.helper.Locator;

/**
 * A typed value with an id and a name, located below the element that holds it.
 */
public abstract class Parameter<T> {

	protected final String id;

	protected final String name;

	protected T value;

	private ParameterizedElement parent;

	protected Parameter(String id, String name, T value) {
		this.id = id;
		this.name = name;
		this.value = value;
	}

	public abstract Parameter<T> getCopy();

	/**
	 * Reads a value from its text form.
	 */
	protected abstract T parse(String text);

	public String getId() {
		return id;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	public String getValueAsString() {
		return String.valueOf(value);
	}

	public void setValueAsString(String text) {
		setValue(parse(text));
	}

	public void setParent(ParameterizedElement parent) {
		this.parent = parent;
	}

	public Locator getLocator() {
		return parent == null ? new Locator(id) : parent.getLocator().append(id);
	}
}
