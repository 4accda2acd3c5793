// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base;

/**
 * A component the agent starts: initializeRSP, then runRSP when that answered true.
 */
public interface RSPComponentLifecycle {

	boolean initializeRSP();

	boolean runRSP();

	boolean shutdownRSP();

	boolean stopRSP();
}
