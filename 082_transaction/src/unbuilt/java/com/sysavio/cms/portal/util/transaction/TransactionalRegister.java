/*
 * Collects commit and rollback callbacks per thread and runs them after the current JTA
 * transaction completes. The first register call on a thread stores a TransactionCallbackAction in
 * the thread-local and attaches one Synchronization to the transaction obtained from the
 * TransactionManager found through JNDI; later calls only add entries. On completion,
 * afterCompletion calls executeCallbacks, which suspends the thread's transaction, runs the commit
 * or rollback list in registration order, resumes it and clears the thread-local. Registering with
 * no active transaction throws TransactionalException.
 */
package com.sysavio.cms.portal.util.transaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.function.Consumer;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

public class TransactionalRegister {

	/**
	 * Set only by registerSynchronizationIfNotRegistered, so a present value means a
	 * synchronization is attached; removed by clear once callbacks have run.
	 */
	private static ThreadLocal<TransactionCallbackAction> threadLocal = new ThreadLocal<>();

	private static volatile TransactionalRegister transactionalRegister;

	private static TransactionManager transactionManager;

	private static Logger logger = Logger.getLogger(TransactionalRegister.class);

	private TransactionalRegister() {
		super();
	}

	/**
	 * Double-checked locking; the volatile field makes the instance built inside the lock visible
	 * to other threads.
	 */
	public static TransactionalRegister getInstance() {
		if (transactionalRegister == null)
			synchronized (TransactionalRegister.class) {
				if (transactionalRegister == null)
					transactionalRegister = new TransactionalRegister();
			}
		return transactionalRegister;
	}

	/**
	 * Looked up under the JNDI name on first use and cached; NamingException propagates to the
	 * caller.
	 */
	public static TransactionManager getTransactionManager() throws NamingException {
		if (transactionManager == null)
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");

		return transactionManager;
	}

	public void registerSynchronization() {
		Transaction transaction = null;
		try {
			transaction = getTransactionManager().getTransaction();
		} catch (Exception e) {
			throw new TransactionalException("Failed to get current transaction from transaction manager.", e);
		}

		// getTransaction returns null when no transaction is associated with the calling thread.
		if (transaction == null) {
			throw new TransactionalException(
					"Can't register Transaction Callback. Expect in a transaction, but current context doesn't have a transaction.");
		}
		try {
			// beforeCompletion does nothing, so callbacks run only once the outcome is known.
			transaction.registerSynchronization(new Synchronization() {
				@Override
				public void beforeCompletion() {
				}

				@Override
				public void afterCompletion(int status) {
					executeCallbacks(status);
				}
			});
		} catch (Exception e) {
			throw new TransactionalException("Failed to register synchronization to current transaction.", e);
		}
	}

	/**
	 * Each call gets a new random UUID string key, so it always adds an entry rather than
	 * replacing one.
	 */
	public void registerCommitCallback(Consumer<Object> commitCallback) {
		registerCommitCallback(generateKey(), commitCallback);
	}

	/**
	 * Reusing a key replaces the earlier callback but keeps its original place in the
	 * LinkedHashMap order.
	 */
	public void registerCommitCallback(Object key, Consumer<Object> commitCallback) {
		registerSynchronizationIfNotRegistered();
		threadLocal.get().addCommitCallback(key, commitCallback);
	}

	public void registerRollbackCallback(Consumer<Object> rollbackCallback) {
		registerRollbackCallback(generateKey(), rollbackCallback);
	}

	public void registerRollbackCallback(Object key, Consumer<Object> rollbackCallback) {
		registerSynchronizationIfNotRegistered();
		threadLocal.get().addRollbackCallback(key, rollbackCallback);
	}

	public void registerSynchronizationIfNotRegistered() {
		TransactionCallbackAction transactionalAction = threadLocal.get();
		// The action is set before registering; if registration throws, it is removed so a later
		// call retries instead of collecting callbacks that would never run.
		if (transactionalAction == null) {
			transactionalAction = new TransactionCallbackAction();
			threadLocal.set(transactionalAction);
			try {
				registerSynchronization();
			} catch (RuntimeException e) {
				threadLocal.remove();
				throw e;
			}
		}
	}

	/**
	 * Returns a new list, empty when this thread has registered nothing.
	 */
	public static List<Consumer<Object>> getCommitCallbacks() {
		TransactionCallbackAction action = threadLocal.get();
		if (action == null)
			return new ArrayList<>();
		else
			return action.getCommitCallbacks();
	}

	public static List<Consumer<Object>> getRollbackCallbacks() {
		TransactionCallbackAction action = threadLocal.get();
		if (action == null)
			return new ArrayList<>();
		else
			return action.getRollbackCallbacks();
	}

	/**
	 * Only STATUS_COMMITTED runs the commit list and only STATUS_ROLLEDBACK runs the rollback
	 * list; any other status runs neither, and the unused list is discarded by clear.
	 */
	public static void executeCallbacks(int status) {
		try {
			transactionManager = getTransactionManager();
			// Run the callbacks outside of any transaction associated with this thread
			Transaction old = transactionManager.suspend();
			if (status == Status.STATUS_COMMITTED)
				runCallbacks(getCommitCallbacks());
			if (status == Status.STATUS_ROLLEDBACK)
				runCallbacks(getRollbackCallbacks());
			transactionManager.resume(old);
		} catch (Exception e) {
			// Lookup, suspend or resume failures are logged, not rethrown.
			logger.error("Failed to begin a new transaction to execute call back action", e);
		}
		// Runs even after a failure, so the next transaction on this thread starts empty and
		// registers a fresh synchronization.
		clear();
	}

	public static void clear() {
		threadLocal.remove();
	}

	/**
	 * Each callback receives null; a RuntimeException from one is logged and the remaining ones
	 * still run.
	 */
	private static void runCallbacks(List<Consumer<Object>> callbacks) {
		for (Consumer<Object> callback : callbacks) {
			try {
				callback.accept(null);
			} catch (RuntimeException e) {
				logger.error("Failed to execute transaction callback action", e);
			}
		}
	}

	private static Object generateKey() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Two insertion-ordered maps, one per outcome, keyed by caller or generated keys.
	 */
	static class TransactionCallbackAction {

		private Map<Object, Consumer<Object>> commitCallbackMap;
		private Map<Object, Consumer<Object>> rollbackCallbackMap;

		public TransactionCallbackAction() {
			commitCallbackMap = new LinkedHashMap<>();
			rollbackCallbackMap = new LinkedHashMap<>();
		}

		public void addCommitCallback(Object key, Consumer<Object> commitCallback) {
			commitCallbackMap.put(key, commitCallback);
		}

		public void addRollbackCallback(Object key, Consumer<Object> rollbackCallback) {
			rollbackCallbackMap.put(key, rollbackCallback);
		}

		/**
		 * Copies the values in insertion order, so callers cannot change the map through the list.
		 */
		public List<Consumer<Object>> getCommitCallbacks() {
			List<Consumer<Object>> list = new ArrayList<>();
			for (Entry<Object, Consumer<Object>> entry : commitCallbackMap.entrySet())
				list.add(entry.getValue());
			return list;
		}

		public List<Consumer<Object>> getRollbackCallbacks() {
			List<Consumer<Object>> list = new ArrayList<>();
			for (Entry<Object, Consumer<Object>> entry : rollbackCallbackMap.entrySet())
				list.add(entry.getValue());
			return list;
		}
	}

}
