// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.command;

import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.ParameterizedElement;
import com.rsp.core.base.model.parameter.Parameter;

/**
 * Sets an existing parameter of an element from its text form.
 */
public class SetParameterCommand extends AbstractCommand {

	private ParameterizedElement element;

	private String parameterId;

	private String parameterValue;

	private String formerValue;

	public void setElement(ParameterizedElement element) {
		this.element = element;
	}

	public void setParameterId(String parameterId) {
		this.parameterId = parameterId;
	}

	public void setParameterValue(String parameterValue) {
		this.parameterValue = parameterValue;
	}

	@Override
	public void doCommand() {
		Parameter<?> parameter = element.getParameterBy(parameterId);
		if (parameter == null) {
			throw new RSPException("Parameter " + parameterId + " not found on " + element.getLocator(),
					"datamodel.parameterNotFound", "id", parameterId, "locator", element.getLocator().toString());
		}
		formerValue = parameter.getValueAsString();
		parameter.setValueAsString(parameterValue);
	}

	@Override
	public void undo() {
		if (formerValue != null) {
			element.getParameterBy(parameterId).setValueAsString(formerValue);
		}
	}
}
