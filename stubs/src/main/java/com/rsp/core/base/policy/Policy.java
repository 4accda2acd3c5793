// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.policy;

import com.rsp.core.base.model.IPolicyContainer;

/**
 * A policy is stored on its container under its type.
 */
public interface Policy {

	String getName();

	String getType();

	boolean verify();

	void validate(IPolicyContainer container);
}
