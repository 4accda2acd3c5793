// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.policy;

/**
 * Where a task or workflow was placed; status 1 is placed, 2 failed.
 */
public interface PlacementResult {

	int getStatus();

	String getMessage();

	long getStart();

	void setStart(long start);

	long getEnd();

	void setEnd(long end);

	double getQuantity();

	void setQuantity(double quantity);
}
