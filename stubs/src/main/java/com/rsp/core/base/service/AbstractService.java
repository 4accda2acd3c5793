// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.service;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * A service a client calls on the agent with an argument from getArgumentInstance.
 */
public abstract class AbstractService implements Serializable {
	private static final long serialVersionUID = 1L;

	protected static Logger logger = Logger.getLogger(AbstractService.class);

	public abstract ServiceResult doService(ServiceArgument argument) throws Exception;

	public abstract ServiceArgument getArgumentInstance();
}
