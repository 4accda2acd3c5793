// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package ch.eitchnet.privilege.model;

/**
 * An opaque session token handed out by RSPRemoteHelper.authenticate.
 */
public class Certificate {
}
