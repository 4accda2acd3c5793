// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.exception;

public class RSPRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
