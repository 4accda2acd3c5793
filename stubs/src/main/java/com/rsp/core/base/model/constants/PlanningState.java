// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model.constants;

/**
 * Planning states in their order; RELEASED follows PLANNED.
 */
public enum PlanningState {
	CREATED, PLANNING, PLANNED, RELEASED
}
