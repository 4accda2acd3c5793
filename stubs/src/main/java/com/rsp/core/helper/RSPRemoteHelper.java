// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.helper;

import ch.eitchnet.privilege.model.Certificate;

import com.rsp.core.base.service.AbstractService;
import com.rsp.core.base.service.ServiceArgument;
import com.rsp.core.base.service.ServiceResult;
import com.rsp.core.base.service.SimpleServiceResult;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Calls services on other agents. This stand-in runs the service on this agent, as if every
 * address held it, so no connection is made. A failing service comes back as a failed result
 * (status 2) with its message as text.
 */
public class RSPRemoteHelper {

	private static final Set<Certificate> SESSIONS = Collections.synchronizedSet(
			Collections.newSetFromMap(new IdentityHashMap<Certificate, Boolean>()));

	public static Certificate authenticate(String user, String password, String host, int port) {
		Certificate certificate = new Certificate();
		SESSIONS.add(certificate);
		return certificate;
	}

	public static ServiceResult doService(AbstractService service, ServiceArgument argument, String host, int port,
			Certificate certificate) {
		if (!SESSIONS.contains(certificate)) {
			return new SimpleServiceResult(2, "The session is not valid");
		}
		try {
			return service.doService(argument);
		} catch (Exception e) {
			return new SimpleServiceResult(2, e.getMessage());
		}
	}

	public static void invalidateSession(Certificate certificate, String host, int port) {
		SESSIONS.remove(certificate);
	}
}
