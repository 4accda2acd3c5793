// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.transaction;

/**
 * The transaction being committed on this thread.
 */
public class TransactionThreadLocal {

	private static final ThreadLocal<RSPTransaction> CURRENT = new ThreadLocal<RSPTransaction>();

	/**
	 * The transaction being committed, or a fresh one outside a commit.
	 */
	public static RSPTransaction getTransaction() {
		RSPTransaction transaction = CURRENT.get();
		return transaction != null ? transaction : new RSPTransaction();
	}

	static RSPTransaction set(RSPTransaction transaction) {
		RSPTransaction former = CURRENT.get();
		CURRENT.set(transaction);
		return former;
	}
}
