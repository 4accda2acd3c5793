// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.policy;

import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.policy.Policy;

/**
 * Books a task on a resource as the placement result says.
 */
public interface PlacementPolicy extends Policy {

	void updateStateVariables(Task task, Resource resource, PlacementResult result);
}
