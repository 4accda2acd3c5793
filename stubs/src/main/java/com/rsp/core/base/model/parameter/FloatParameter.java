// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model.parameter;

import com.rsp.core.base.model.IFloatPrecision;
import com.rsp.core.helper.RSPMath;

public class FloatParameter extends Parameter<Double> implements IFloatPrecision {

	public FloatParameter(String id, String name, double value) {
		super(id, name, value);
	}

	@Override
	public FloatParameter getCopy() {
		return new FloatParameter(id, name, value);
	}

	@Override
	protected Double parse(String text) {
		return Double.valueOf(text.trim());
	}

	public boolean isEqualPrecision(double other) {
		return RSPMath.isEqualPrecision(value, other);
	}

	public boolean isGreaterPrecision(double other) {
		return RSPMath.isGreaterPrecision(value, other);
	}

	public boolean isSmallerEqualPrecision(double other) {
		return RSPMath.isSmallerEqualPrecision(value, other);
	}
}
