// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.exception;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unchecked agent exception with a message key and named properties. The optional arguments are
 * name/value pairs, optionally followed by the cause.
 */
public class RSPException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final String key;

	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	public RSPException(String message, String key, Object... pairsAndCause) {
		super(message);
		this.key = key;
		int n = pairsAndCause.length;
		if (n > 0 && pairsAndCause[n - 1] instanceof Throwable) {
			initCause((Throwable) pairsAndCause[--n]);
		}
		for (int i = 0; i + 1 < n; i += 2) {
			addProperty(String.valueOf(pairsAndCause[i]), String.valueOf(pairsAndCause[i + 1]));
		}
	}

	public RSPException addProperty(String name, String value) {
		properties.put(name, value);
		return this;
	}

	public String getKey() {
		return key;
	}

	public Map<String, String> getProperties() {
		return properties;
	}
}
