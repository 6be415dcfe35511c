package com.sysavio.cms.ui.workflow.server;

import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public final class JTATransactionManager {

	private JTATransactionManager() {
		// methods are static
	}

	/*
	 * Suspends the current JTA transaction if it is active and returns it, so that it can be resumed later.
	 */
	public static Transaction trySuspendTransaction() {
		TransactionManager tm = null;

		try {
			final InitialContext ctx = new InitialContext();
			tm = (TransactionManager) ctx.lookup("java:/TransactionManager");
		} catch (Exception ex) {
			// No TransactionManager available, nothing to suspend
			return null;
		}

		try {
			// Only an active transaction is suspended. Any other status returns null, which
			// tryResumeTransaction accepts as nothing to resume.
			if (tm.getStatus() == Status.STATUS_ACTIVE) {
				return tm.suspend();
			}
		} catch (Exception e) {
			// A manager that is found but fails is an error, unlike a failed lookup.
			throw new RuntimeException("Failed to suspend JTA Transaction, error: " + e.getLocalizedMessage(), e);
		}

		return null;
	}

	/**
	 * Expects the value from trySuspendTransaction. Null is a no-op, and a failed lookup or resume
	 * is rethrown unchecked.
	 */
	public static void tryResumeTransaction(Transaction tx) {
		if (tx == null) {
			return;
		}

		try {
			final InitialContext ctx = new InitialContext();
			final TransactionManager tm = (TransactionManager) ctx.lookup("java:/TransactionManager");
			tm.resume(tx);
		} catch (Exception e) {
			throw new RuntimeException("Failed to resume JTA Transaction[" + tx.toString() + "], error: "
					+ e.getLocalizedMessage(), e);
		}
	}
}
