// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.service;

public class SimpleServiceResult implements ServiceResult {
	private static final long serialVersionUID = 1L;

	private final int status;

	private final String text;

	public SimpleServiceResult() {
		this(1);
	}

	public SimpleServiceResult(int status) {
		this(status, null);
	}

	public SimpleServiceResult(int status, String text) {
		this.status = status;
		this.text = text;
	}

	public int getStatus() {
		return status;
	}

	public String getText() {
		return text;
	}
}
