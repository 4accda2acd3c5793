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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Calls services on other agents. This stand-in runs the service on this agent, as if every
 * address held it, so no connection is made. As on the agent called, the service runs on a thread
 * of its own while the caller waits: locks the caller holds are held elsewhere for the service. A
 * failing service, or one that gives no answer in time, comes back as a failed result (status 2)
 * with its message as text.
 */
public class RSPRemoteHelper {

	private static final long ANSWER_TIMEOUT_SECONDS = 30;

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
		FutureTask<ServiceResult> call = new FutureTask<ServiceResult>(() -> service.doService(argument));
		Thread thread = new Thread(call, "service call to " + host + ":" + port);
		thread.setDaemon(true);
		thread.start();
		try {
			return call.get(ANSWER_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			return new SimpleServiceResult(2, e.getCause().getMessage());
		} catch (TimeoutException e) {
			return new SimpleServiceResult(2, "No answer from " + host + ":" + port);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return new SimpleServiceResult(2, "Interrupted while waiting for " + host + ":" + port);
		}
	}

	public static void invalidateSession(Certificate certificate, String host, int port) {
		SESSIONS.remove(certificate);
	}
}
