// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.service;

import java.io.Serializable;

/**
 * Status 1 is success, 2 failure.
 */
public interface ServiceResult extends Serializable {

	int getStatus();

	String getText();
}
