/*
 * Lets code running inside a JTA transaction queue keyed callbacks that run after that transaction
 * commits or rolls back. A per-thread TransactionCallbackAction holds two insertion-ordered maps
 * of callbacks. The first registration on a thread looks up the container's TransactionManager
 * through JNDI, registers a Synchronization on the current transaction, and stores a fresh holder.
 * When the transaction completes, afterCompletion hands the status to executeCallbacks, which
 * suspends the thread's transaction, runs the matching map, resumes, and clears the thread's
 * holder. Registering on a thread with no current transaction throws TransactionalException.
 */
package com.sysavio.cms.portal.util.transaction;

import com.mediakind.neptune.common.log.TitleWoContextLogger;

import java.util.LinkedHashMap;
import java.util.Map;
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
     * Holder for the calling thread; null means no synchronization has been registered for this
     * thread since the last clear.
     */
    private static ThreadLocal<TransactionCallbackAction> threadLocal = new ThreadLocal<TransactionCallbackAction>();
    private static volatile TransactionalRegister transactionalRegister = null;
    /**
     * Filled on first use by a JNDI lookup without locking, so two threads racing here may each
     * look it up and one result overwrites the other.
     */
    private static TransactionManager transactionManager = null;
    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(TransactionalRegister.class));

    private static final String CALLBACK_TYPE_COMMIT = "commit";
    private static final String CALLBACK_TYPE_ROLLBACK = "rollback";

    private TransactionalRegister() {
    }

    public static TransactionalRegister getInstance() {

        // Double-checked locking; the volatile field makes the constructed instance visible to
        // threads that skip the synchronized block.
        if (transactionalRegister == null) {
            synchronized (TransactionalRegister.class) {
                if (transactionalRegister == null) {
                    transactionalRegister = new TransactionalRegister();
                }
            }
        }

        return transactionalRegister;
    }

    public static TransactionManager getTransactionManager() throws NamingException {

        if (transactionManager == null) {
            transactionManager =
                    (TransactionManager) new InitialContext()
                            .lookup("java:/TransactionManager");

        }

        return transactionManager;
    }

    public void registerSynchronization() {
        logger.info("Starting to do transaction synchronization registration");
        Transaction transaction = null;
        try {
            // A thread with no transaction gets null here rather than an exception, which the next
            // check turns into a TransactionalException.
            transaction = getTransactionManager().getTransaction();
        } catch (Exception e) {
            logger.error("Failed to get current transaction from " + "transaction manager.", e);
            throw new TransactionalException(
                    "Failed to get current transaction" + " from transaction manager.", e);
        }

        if (transaction == null) {
            logger.error(
                    "Can't register Transaction Callback. Expect in a transaction," + " but current context doesn't have a transaction.");
            throw new TransactionalException("Can't register Transaction Callback."
                    + " Expect in a transaction, but current context doesn't have " + "a transaction.");

        }

        try {
            // beforeCompletion is empty because callbacks depend on the final outcome, which is
            // only known in afterCompletion.
            transaction.registerSynchronization(new Synchronization() {
                public void beforeCompletion() {
                }

                public void afterCompletion(int status) {
                    executeCallbacks(status);
                }
            });
            logger.info("Done registration");
        } catch (Exception e) {
            logger.error("Failed to register synchronization to " + "current transaction.", e);
            throw new TransactionalException(
                    "Failed to register synchronization to " + "current transaction.", e);
        }
    }

    public void registerCommitCallback(Consumer<Object> commitCallback) {
        registerCommitCallback(generateKey(), commitCallback);
    }

    /**
     * Reusing a key replaces the earlier callback but keeps its original position in the
     * LinkedHashMap; the keyless overload draws a fresh UUID key, so it never replaces anything.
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

    /**
     * The holder is set only after registerSynchronization returns, so if registration throws, the
     * thread stays unregistered and the next call tries again.
     */
    public void registerSynchronizationIfNotRegistered() {

        TransactionCallbackAction transactionalAction = threadLocal.get();
        if (transactionalAction == null) {
            registerSynchronization();
            transactionalAction = new TransactionCallbackAction();
            threadLocal.set(transactionalAction);
        }

    }

    /**
     * Returns an empty map when the thread has no holder, so executeCallbacks can iterate without
     * a null check.
     */
    public static Map<Object, Consumer<Object>> getCommitCallbacks() {
        TransactionCallbackAction action = threadLocal.get();
        if (action == null) {
            return new LinkedHashMap<Object, Consumer<Object>>();
        }

        return action.getCommitCallbacks();
    }

    public static Map<Object, Consumer<Object>> getRollbackCallbacks() {
        TransactionCallbackAction action = threadLocal.get();
        if (action == null) {
            return new LinkedHashMap<Object, Consumer<Object>>();
        }

        return action.getRollbackCallbacks();
    }

    /**
     * Reads the thread-local of whichever thread calls afterCompletion. Only STATUS_COMMITTED and
     * STATUS_ROLLEDBACK run callbacks; any other status, such as STATUS_UNKNOWN, only clears.
     */
    public static void executeCallbacks(int status) {
        try {

            transactionManager = getTransactionManager();
            // Suspending detaches the completed transaction from the thread so callbacks run
            // outside it.
            Transaction old = transactionManager.suspend();

            if (status == Status.STATUS_COMMITTED) {
                executeCallbacks(getCommitCallbacks(), CALLBACK_TYPE_COMMIT);
            }

            if (status == Status.STATUS_ROLLEDBACK) {
                executeCallbacks(getRollbackCallbacks(), CALLBACK_TYPE_ROLLBACK);
            }

            transactionManager.resume(old);
        } catch (Exception e) {
            // An exception from the lookup, suspend, a status branch or resume ends up here, and
            // resume is then skipped.
            logger.error("Failed to begin a new transaction to execute call back action", e);
        }
        // Runs whether or not the callbacks succeeded, so the thread's callbacks are dropped
        // either way and the next transaction on this thread registers a new synchronization.
        clear();
    }

    public static void executeCallbacks(Map<Object, Consumer<Object>> callbacks, String callbackType) {
        // Each callback receives null. A failing callback is logged and the rest still run, in
        // registration order.
        callbacks.forEach((key, value) -> {
            try {
                value.accept(null);
                logger.debug("executed " + callbackType + " callback with key " + key);
            } catch (Exception e) {
                logger.error("fail to execute " + callbackType + " callback " + "with key " + key, e);
            }
        });
    }

    public static void clear() {
        threadLocal.remove();
    }

    /**
     * A random UUID string, so keyless registrations do not collide with each other.
     */
    private static Object generateKey() {
        return UUID.randomUUID().toString();
    }

    static class TransactionCallbackAction {

        /**
         * Insertion order of each map is the order callbacks run in; the maps are not
         * synchronized, which fits their per-thread use.
         */
        private Map<Object, Consumer<Object>> commitCallbackMap = new LinkedHashMap<Object, Consumer<Object>>();
        private Map<Object, Consumer<Object>> rollbackCallbackMap = new LinkedHashMap<Object, Consumer<Object>>();

        public TransactionCallbackAction() {
        }

        public void addCommitCallback(Object key, Consumer<Object> commitCallback) {
            commitCallbackMap.put(key, commitCallback);
            logger.debug("added commit callback with key " + key);
        }

        public void addRollbackCallback(Object key, Consumer<Object> rollbackCallback) {
            rollbackCallbackMap.put(key, rollbackCallback);
        }

        public Map<Object, Consumer<Object>> getCommitCallbacks() {
            return commitCallbackMap;
        }

        public Map<Object, Consumer<Object>> getRollbackCallbacks() {
            return rollbackCallbackMap;
        }
    }

}
