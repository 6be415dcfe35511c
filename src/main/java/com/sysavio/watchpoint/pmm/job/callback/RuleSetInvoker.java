/*
 * Sends a JMS object message to the event queue so the rule engine runs the job's ruleset,
 * optionally limited to the titles an earlier step left in the data map, and then passes control
 * to the next callback. The ruleset id comes from the job parameter named "ruleset"; the title ids
 * come from the "titles" entry.
 */
package com.sysavio.watchpoint.pmm.job.callback;

import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

/**
 * Callback which calls the rule engine to perform the actions specified by the job's
 * rule set.
 */
public class RuleSetInvoker extends AbstractJobCallback {
	private static final String QUEUE_NAME = "queue/EventQueue";
	private static final Logger logger = Logger.getLogger(RuleSetInvoker.class);
	
	public RuleSetInvoker(IJobCallback next) {
		super(next);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void executeJob(Map<String, Object> data, Date jobExecutionDate) {
		String ruleSetId = getRuleSetId(data);
		List<Long> titleIds = getTitles(data);
		// The data map must hold this flag as a Boolean; a missing entry fails on unboxing.
		boolean  isAssociatedWithTitles = (Boolean)(data.get(JobScheduleInfoConstants.JOB_IS_ASSOCIATED_WITH_TITLES));
		// A title-associated job whose title search found nothing sends no message and only
		// continues the chain, so the ruleset is not run without a title restriction.
		if(titleIds.isEmpty() && isAssociatedWithTitles){
			super.executeJob(data, jobExecutionDate);
			return;
		}
		// With no "ruleset" parameter no message is sent, but the chain still continues below.
		if (ruleSetId != null) {
			QueueConnection qConnection = null;
			QueueSession qSession = null;
			QueueSender qSender = null;
			try {
				logger.debug("Calling rule engine");
				// The connection factory and the queue are both looked up through JNDI on every
				// run; nothing is cached between executions.
				InitialContext ic = new InitialContext();
				QueueConnectionFactory qcf = (QueueConnectionFactory) ic.lookup("ConnectionFactory");
				qConnection = qcf.createQueueConnection();
				qSession = qConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
				Queue queue = (Queue) ic.lookup(QUEUE_NAME);
				qSender = qSession.createSender(queue);
				ObjectMessage msg = qSession.createObjectMessage();
				msg.setStringProperty("ruleSetId", ruleSetId);
				if ( !titleIds.isEmpty()) {
					// The ids travel as the list's string form, for example "[12, 57]", not as a
					// typed list.
					msg.setObjectProperty("titleIds", titleIds.toString());
				}
				qSender.send(msg);
			} catch (Exception e) {
				logger.warn("Problem during job " + data.get(JobScheduleInfoConstants.JOB_NAME) + " execution", e);
			} finally {
				// Closing the connection also closes the session and sender created from it under
				// JMS rules, so only the connection needs closing.
				try {
					if (qConnection != null)
						qConnection.close();
				} catch (JMSException e) {
					logger.warn("Problems cleaning up after sending message", e);
				}
			}
		}
		super.executeJob(data, jobExecutionDate);
	}

	/**
	 * Returns the value of the first parameter named "ruleset", or null if there is none. The
	 * parameter collection must be present in the map.
	 */
	private String getRuleSetId(Map<String, Object> data) {
		@SuppressWarnings("unchecked")
		Collection<JobParameter> params = (Collection<JobParameter>)data.get(JobScheduleInfoConstants.JOB_PARAMETERS);

		for(JobParameter p : params) {
			if (p.getName().equals("ruleset")) {
				logger.debug("Found ruleset " +  p.getValue());
				return p.getValue();
			}
		}
		
		return null;
	}
	
	/**
	 * Returns an empty list when there is no "titles" entry, so the caller can test isEmpty
	 * without a null check.
	 */
	private List<Long> getTitles(Map<String, Object> data) {
		List<Long> titleIds_List = new ArrayList<Long>();
		if(data.containsKey("titles")) {
			@SuppressWarnings("unchecked")
			Collection<Title> titles = (Collection<Title>) data.get("titles");
			for(Title title : titles)
				titleIds_List.add(title.getId());
		}
		return titleIds_List;
	}

}
