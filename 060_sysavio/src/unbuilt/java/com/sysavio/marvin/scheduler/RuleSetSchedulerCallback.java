/*
 * Scheduler callback that turns a delivered ruleset schedule into a JMS message for the rule
 * engine. performAction only handles the "ruleset" entity type. It marshals the job's entity ids
 * into one string and runs sendMessage and the recovery service's markDone inside a single JTA
 * transaction. sendMessage looks up a connection factory and queue through JNDI. It puts the ids
 * in a string property of an otherwise empty ObjectMessage and sends it.
 */
package com.sysavio.marvin.scheduler;

import com.ericsson.cms.scheduler.IRecoveryService;
import com.ericsson.cms.scheduler.ISchedulerCallback;
import com.sysavio.marvin.event.MessageHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

public class RuleSetSchedulerCallback implements ISchedulerCallback {

    private static final Logger logger = Logger.getLogger(RuleSetSchedulerCallback.class);
    private static final String ASSOCIATED_ENTITY_TYPE_RULESET = "ruleset";
    private static final String JMS_CONNECTION_FACTORY_NAME = "ConnectionFactory";
    private static final String RULESET_QUEUE_NAME = "queue/EventQueue";
    private static final String RULESET_IDS_PROPERTY_NAME = "ruleSetIds";


    /**
     *          * Called by the scheduler when a schedule has been delivered.
     *          *
     *          * @param jobId The job id.
     *          * @param associatedEntityType The entity type associated with the
     *          job
     *          * @param associatedEntityIds The set of entity ids associated with
     *          the job.
     *          * @param filterName The filter name that was used to schedule the
     *          job.
     *          * @param filterValue The datetime that the job was scheduled for.
     *          * @param execDate The datetime that the job actually executed
     *          *
     *
     */
    @Override
    public void performAction(long jobId, String associatedEntityType, Set<Long> associatedEntityIds, String filterName, Date filterValue, Date execDate, IRecoveryService rs) {
        logger.info("performAction() called with jobId : " + jobId
                + ", associatedEntityType : " + associatedEntityType
                + ", associatedEntityIds : " + associatedEntityIds
                + ", filterName : " + filterName
                + ", filterValue : " + filterValue
                + ", execDate : " + execDate);
        // Any other entity type is only logged as a warning, and markDone is never called for it.
        if (ASSOCIATED_ENTITY_TYPE_RULESET.equals(associatedEntityType)){
            List<Long> associatedEntityIdsList = new ArrayList<Long>();
            // The id set is copied into a list because marshallList takes a List. The order
            // follows the set's iteration order.
            associatedEntityIdsList.addAll(associatedEntityIds);
            String ruleSetIds = MessageHelper.marshallList(associatedEntityIdsList);
            TransactionManager transactionManager = null;
            try {
                transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
                // Sending and markDone share one transaction. If sendMessage throws, markDone is
                // skipped and the catch rolls back, so the job is not recorded as done.
                transactionManager.begin();
                sendMessage(ruleSetIds);
                rs.markDone();
                transactionManager.commit();
            } catch (Exception e) {
                logger.error("Exception occurred while sending JMS message", e);
                try {
                    // The failure is logged and swallowed, so performAction returns normally. If
                    // the JNDI lookup itself failed, transactionManager is still null here. The
                    // resulting exception is caught by the inner catch and logged.
                    transactionManager.rollback();
                } catch (Exception e1) {
                    logger.error("Could not rollback transaction: ", e1);
                }
            }
        } else {
            logger.warn("Associated entityType other than ruleset is not handled by RuleSetSchedulerCallback.");
        }
    }

    private void sendMessage(String ruleSetIds) {

        QueueSession session = null;
        QueueSender sender = null;
        QueueConnection connection = null;
        logger.debug("Calling rule engine");
        try {
            final Context context = new InitialContext();
            QueueConnectionFactory queueFactory = (QueueConnectionFactory) context.lookup(JMS_CONNECTION_FACTORY_NAME);
            connection = queueFactory.createQueueConnection();
            // The session is non-transacted. Mode 1 is JMS AUTO_ACKNOWLEDGE.
            session = connection.createQueueSession(false, 1);
            Queue queue = (Queue) context.lookup(RULESET_QUEUE_NAME);
            sender = session.createSender(queue);
            // The message body stays empty, and the receiver gets the ids only from the ruleSetIds
            // property.
            Message message = session.createObjectMessage();
            message.setStringProperty(RULESET_IDS_PROPERTY_NAME, ruleSetIds);
            sender.send(queue, message);
        } catch (Exception e) {//catch all exceptions
            logger.warn("Exception sending JMS message to Rule Engine for ruleSetIds : " + ruleSetIds + " : " + e, e);
            // The exception is rethrown so that performAction's catch sees the failure and rolls
            // back its transaction.
            throw new RuntimeException("Could not send JMS message to Rule Engine for ruleSetIds : " + ruleSetIds, e);
        } finally {
            // closing the connection also closes its session and sender
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    logger.warn("Could not close JMS connection", e);
                }
            }
        }
    }

}
