// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base;

import com.rsp.core.base.model.ElementMap;
import com.rsp.core.base.model.IAgentObject;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.transaction.RSPTransaction;
import com.rsp.core.helper.Locator;

import java.util.List;
import java.util.ListIterator;

/**
 * Finds agent objects by locator and hands out transactions.
 */
public class BrimerelAgent {

	public static RSPTransaction getTransaction(Object caller) {
		return new RSPTransaction();
	}

	/**
	 * The element of the map named by the first part of the path with the id in its second part.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IAgentObject> T getRootObject(Locator locator) {
		List<String> path = locator.getPath();
		if (path.size() < 2) {
			return null;
		}
		ElementMap<?> map;
		switch (path.get(0)) {
		case "Order":
			map = RSPContainerHelper.getOrderMap(true);
			break;
		case "Resource":
			map = RSPContainerHelper.getResourceMap(true);
			break;
		case "Workflow":
			map = RSPContainerHelper.getWorkflowMap(true);
			break;
		case "Script":
			map = RSPContainerHelper.getScriptMap(true);
			break;
		case "WorkCalendar":
			map = RSPContainerHelper.getWorkCalendarMap(true);
			break;
		default:
			return null;
		}
		return (T) map.getEntryBy(path.get(1));
	}

	/**
	 * The root object, then the rest of the path walked through its elements.
	 */
	public static IAgentObject getAgentObject(Locator locator) {
		IAgentObject root = getRootObject(locator);
		ListIterator<String> iterator = locator.iterator();
		for (int i = 0; i < 2 && iterator.hasNext(); i++) {
			iterator.next();
		}
		if (!iterator.hasNext()) {
			return root;
		}
		return root instanceof Workflow ? ((Workflow) root).getChildObject(locator, iterator) : null;
	}
}
