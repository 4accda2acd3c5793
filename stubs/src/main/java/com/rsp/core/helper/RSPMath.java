// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.helper;

public class RSPMath {

	public static final double EPSILON = 1.0E-9;

	public static boolean isEqualPrecision(double a, double b) {
		return Math.abs(a - b) < EPSILON;
	}

	public static boolean isGreaterPrecision(double a, double b) {
		return a - b >= EPSILON;
	}

	public static boolean isSmallerEqualPrecision(double a, double b) {
		return !isGreaterPrecision(a, b);
	}
}
