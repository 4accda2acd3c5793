// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model.constants;

public enum ProcessingState {
	OPEN, CLOSED
}
