// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base;

import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.handler.ObserverHandler;
import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.Order;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Script;
import com.rsp.core.base.model.WorkCalendar;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.persistence.PersistenceHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The agent's in-memory model and components; one agent per JVM.
 */
public class RSPContainerHelper {

	private static final ElementMap<Order> ORDERS = new ElementMap<Order>();

	private static final ElementMap<Resource> RESOURCES = new ElementMap<Resource>();

	private static final ElementMap<Workflow> WORKFLOWS = new ElementMap<Workflow>();

	private static final ElementMap<Script> SCRIPTS = new ElementMap<Script>();

	private static final ElementMap<WorkCalendar> WORK_CALENDARS = new ElementMap<WorkCalendar>();

	private static final Map<String, Object> COMPONENTS = new ConcurrentHashMap<String, Object>();

	private static final AtomicLong UNIQUE_ID = new AtomicLong();

	/** The licence server refuses every component. */
	private static final LicenseHandler LICENSE_HANDLER = component -> false;

	private static ObserverHandler observerHandler = new ObserverHandler();

	public static ElementMap<Order> getOrderMap(boolean create) {
		return ORDERS;
	}

	public static ElementMap<Resource> getResourceMap(boolean create) {
		return RESOURCES;
	}

	public static ElementMap<Workflow> getWorkflowMap(boolean create) {
		return WORKFLOWS;
	}

	public static ElementMap<Script> getScriptMap(boolean create) {
		return SCRIPTS;
	}

	public static ElementMap<WorkCalendar> getWorkCalendarMap(boolean create) {
		return WORK_CALENDARS;
	}

	public static ObserverHandler getObserverHandler(boolean create) {
		return observerHandler;
	}

	public static Object getComponent(String key, boolean required) {
		Object component = COMPONENTS.get(key);
		if (component == null && required) {
			throw new RSPException("Component " + key + " is not registered", "rsp.component.notFound", "key", key);
		}
		return component;
	}

	public static void putComponent(String key, Object component) {
		COMPONENTS.put(key, component);
	}

	public static String getUniqueId() {
		return Long.toString(UNIQUE_ID.incrementAndGet());
	}

	public static boolean hasIntrinsicPersistenceSupport() {
		return false;
	}

	public static PersistenceHandler getPersistenceHandler(boolean required) {
		throw new RSPException("This agent keeps its model in memory and has no persistence handler",
				"rsp.persistence.notSupported");
	}

	public static LicenseHandler getLicenseHandler() {
		return LICENSE_HANDLER;
	}

	/**
	 * Empties the model, the components and the observers.
	 */
	public static void reset() {
		ORDERS.clear();
		RESOURCES.clear();
		WORKFLOWS.clear();
		SCRIPTS.clear();
		WORK_CALENDARS.clear();
		COMPONENTS.clear();
		observerHandler = new ObserverHandler();
	}
}
