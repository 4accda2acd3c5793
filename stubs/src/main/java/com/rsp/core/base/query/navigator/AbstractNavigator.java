// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.query.navigator;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Navigates from one kind of agent object to related ones.
 */
public abstract class AbstractNavigator<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	protected static Logger logger = Logger.getLogger(AbstractNavigator.class);

	public abstract List<T> perform();
}
