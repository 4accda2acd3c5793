// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model.stateVariable;

import com.rsp.core.base.model.IFloatPrecision;
import com.rsp.core.helper.RSPMath;

public class FloatValue extends StateValue<Double> implements IFloatPrecision {

	public FloatValue(Object owner, long time, double value) {
		super(owner, time, value);
	}

	public boolean isEqualPrecision(double other) {
		return RSPMath.isEqualPrecision(getValue(), other);
	}

	public boolean isGreaterPrecision(double other) {
		return RSPMath.isGreaterPrecision(getValue(), other);
	}

	public boolean isSmallerEqualPrecision(double other) {
		return RSPMath.isSmallerEqualPrecision(getValue(), other);
	}
}
