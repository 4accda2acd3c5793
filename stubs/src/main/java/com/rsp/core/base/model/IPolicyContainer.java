// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model;

import com.rsp.core.base.policy.Policy;
import com.rsp.core.helper.Locator;

public interface IPolicyContainer {

	Policy getPolicyBy(String key);

	Locator getLocator();
}
