// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.init;

import com.rsp.core.base.exception.RSPException;

/**
 * Reads the agent's settings from the system properties named "context.key".
 */
public class RSPConfig {

	public static String getProperty(String context, String key, String defaultValue) {
		return System.getProperty(context + "." + key, defaultValue);
	}

	public static int getPropertyInt(String context, String key, Integer defaultValue) {
		String value = getProperty(context, key, null);
		if (value != null) {
			return Integer.parseInt(value.trim());
		}
		if (defaultValue == null) {
			throw new RSPException("Setting " + context + "." + key + " is missing", "rsp.config.missing",
					"key", context + "." + key);
		}
		return defaultValue;
	}
}
