// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.query;

import java.io.Serializable;
import java.util.List;

public abstract class AbstractRSPQuery<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public AbstractRSPQuery() {
	}

	public abstract List<T> doQuery();
}
