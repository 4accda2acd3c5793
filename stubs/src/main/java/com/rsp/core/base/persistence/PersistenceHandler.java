// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.persistence;

/**
 * Stores model objects. This stand-in keeps its model in memory, so the agent hands out no
 * persistence handler.
 */
public interface PersistenceHandler {

	DAO getOrderDAO();

	DAO getTaskDAO();

	DAO getActivityDAO();

	DAO getWorkflowDAO();

	/**
	 * Stores an object or a collection of objects.
	 */
	interface DAO {
		void update(Object objectOrCollection);
	}
}
