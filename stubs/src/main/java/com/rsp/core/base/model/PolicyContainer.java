// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model;

import com.rsp.core.base.policy.Policy;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A parameter bag that also holds policies, stored under their type, management data and a lock.
 */
public abstract class PolicyContainer extends ParameterBag implements IPolicyContainer, IAgentObject {

	private Map<String, Policy> policies = new HashMap<String, Policy>();

	private ParameterBag managementData = new ParameterBag("ManagementData", this);

	private final ReentrantLock lock = new ReentrantLock();

	protected PolicyContainer(String id, String name, String type) {
		super(id, name, type);
	}

	public Policy getPolicyBy(String key) {
		return policies.get(key);
	}

	public void addPolicy(Policy policy) {
		policies.put(policy.getType(), policy);
	}

	public ParameterBag getManagementData() {
		return managementData;
	}

	public ReentrantLock getLock() {
		return lock;
	}

	/**
	 * Copies parameters, management data and policies (shared) into the given container.
	 */
	@Override
	protected void deepCopy(ParameterizedElement o) {
		super.deepCopy(o);
		PolicyContainer copy = (PolicyContainer) o;
		copy.policies = new HashMap<String, Policy>(policies);
		copy.managementData = new ParameterBag("ManagementData", copy);
		managementData.deepCopy(copy.managementData);
	}
}
