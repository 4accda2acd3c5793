// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base;

/**
 * Checks a licensed component. The stand-in's licence server refuses every component.
 */
public interface LicenseHandler {

	boolean verify(Object component);
}
