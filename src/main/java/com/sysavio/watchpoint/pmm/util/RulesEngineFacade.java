package com.sysavio.watchpoint.pmm.util;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.marvin.udt.ActionMessage;
import com.sysavio.marvin.udt.Priority;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreEventType;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.ValidationMessage;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class RulesEngineFacade {

	private static final Logger logger = Logger.getLogger(RulesEngineFacade.class);
	
	
	/**
	 * Create and submit TRE event to the rules engine for processing.
	 * @param title The title
	 * @param event The name of the event to be submitted
	 * @return The title returned by the rules engine, or the given title if there are no results
	 */
	public static Title nationalize(Title title, String event) {
		// The event name is turned into a TreEventType before the rules engine is called.
		return nationalize(title, TreEventType.lookup(event));
	}
	
	/**
	 * Create and submit TRE event to the rules engine for processing.
	 * @param title The title
	 * @param event The TreEventType
	 * @return The title returned by the rules engine, or the given title if there are no results
	 */
	public static Title nationalize(Title title, TreEventType event) {
		TrePackage tp = new TrePackage();
		// Events sent from here always use the NORMALIZATION package.
		tp.setName("NORMALIZATION");

		TreEvent te = toTreEvent(event);
		RuleResults results = getRuleExecutionHandler().runRuler(title, te, tp);
		// With no results the caller gets back the same title it passed in.
		if (results != null) {
			return results.getTitle();
		}
		return title;
	}

	/**
	 * The rules model names its events with TreEvent constants; each TreEventType stands for one.
	 */
	private static TreEvent toTreEvent(TreEventType event) {
		if (event == null) {
			return null;
		}
		switch (event) {
		case INGEST: return TreEvent.INGESTED;
		case TITLEUICREATE: return TreEvent.UICREATED;
		case TITLEUIUPDATE: return TreEvent.UIUPDATED;
		case TITLENATIONALIZED: return TreEvent.NORMALIZED;
		default: return TreEvent.valueOf(event.name());
		}
	}

	/**
	 * Runs the prioritization rules on the title with the given id.
	 * @param titleId the title id
	 * @return the name of the Priority the rules give, NORMAL when they give none
	 * @throws Exception when the title cannot be read
	 */
	public static String getPriority(Long titleId) throws Exception {
		ITitlePersistenceService service = ServiceRegistry.getDefault()
				.lookup(ITitlePersistenceService.class);
		Title title = service.get(titleId);
		RuleResults results = getRuleExecutionHandler().runPrioritizationRuler(title);
		if (results != null && results.getPriority() != null) {
			return results.getPriority().name();
		}
		return Priority.NORMAL.name();
	}

	/**
	 * Call the rules engine component to validate the contents of a title (title/container context).
	 * 
	 * @param title The Title to be validated
	 * @return List of Validation Messages.
	 */
	public static List<ValidationMessage> validate(Title title) {
		List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
		IRuleExecutionHandler reh = getRuleExecutionHandler();

		List<Title> titles = new ArrayList<Title>();
		titles.add(title);
		// The results are turned into a new list, so the caller can change it without touching the
		// rule results.
		RuleResults results = reh.runValidateRuler(title);
		if(results != null){
			for (ActionMessage message : results.getMessages()) {
					// The cast through Object compiles for any ActionMessage, but every message
					// must really be a ValidationMessage or this throws ClassCastException.
					validationMessages.add((ValidationMessage)(Object)message);
			}
		}
		// Empty, not null, when the rules engine returns no results.
		return validationMessages;
	}
	
	
	/**
	 * Sends TRE Event - TITLEUICREATE
	 * @param  titleId - the title id
	 */
	public static void sendUICreatedEvent(Long titleId) {
		sendEvent(TreEventType.TITLEUICREATE, titleId);
	}

	/**
	 * Sends TRE Event - TITLEUIUPDATE
	 * @param  titleId - the title id
	 */
	public static void sendUIUpdatedEvent(Long titleId) {
		sendEvent(TreEventType.TITLEUIUPDATE, titleId);
	}

	/**
	 * Sends TRE Event - TITLENATIONALIZED
	 * @param  titleId - the title id
	 */
	public static void sendNationalizedEvent(Long titleId) {
		sendEvent(TreEventType.TITLENATIONALIZED, titleId);
	}

	/**
	 * Sends TRE Event - INGEST
	 * @param  titleId - the title id
	 */
	public static void sendIngestedEvent(Long titleId) {
		sendEvent(TreEventType.INGEST, titleId);
	}

    /**
     * Obtain the rules engine handle to interact with the rules engine
     * @return The handler; a failed lookup is logged and its exception rethrown
     */
    private static IRuleExecutionHandler getRuleExecutionHandler() {
        // If the JNDI lookup fails, the exception is logged and passed on to the caller.
        IRuleExecutionHandler reh = null;
        try {
            // The handler is looked up again on every call; no reference is cached.
            reh = InjectionUtil.injectInstance("cms/EventHandler/local", IRuleExecutionHandler.class);
        }
        catch (RuntimeException e){
            logger.error("Unable to obtain IRuleExecutionHandler implementation from context", e);
            throw e;
        }
        return reh;
    }
	
	/**
	 * Send JMS message with the event name (the TreEvent the rule sets listen for) and the title ID.
	 * Uses the XA connection factory and a transacted session, in the caller's transaction or in
	 * one of its own.
	 * @param eventType
	 * @param titleId
	 */
	@Transactional
	private static void sendEvent(TreEventType eventType, Long titleId) {
		Context context = null;
		QueueConnection queueConnection = null;
		QueueSession queueSession = null;
		Queue queue = null;
		QueueSender queueSender = null;
		
		// Every failure below is logged and swallowed, so callers never see a send error.
		try {
			// create JMS connection to send the event
			context = new InitialContext();
			QueueConnectionFactory queueFactory = (QueueConnectionFactory) context.lookup("java:/JmsXA");
			queueConnection = queueFactory.createQueueConnection();
			// A transacted session from the XA connection factory, so the send is tied to the
			// transaction in progress.
			queueSession = queueConnection.createQueueSession(true, Session.SESSION_TRANSACTED);
			queue = (Queue) context.lookup("queue/EventQueue");
			queueSender = queueSession.createSender(queue);
			ObjectMessage message = queueSession.createObjectMessage();
			// The receiver reads the event name and title id from message properties; the object
			// body stays empty.
			message.setStringProperty("eventType", toTreEvent(eventType).name());
			// A null titleId throws NullPointerException on unboxing, and that is only logged.
			message.setLongProperty("titleId", titleId);
			
			// send the event
			queueSender.send(message);
		}
		catch (Exception e) {
			logger.error("Exception while sending the event", e);
		}
		finally {
			try {
				// be sure to close resources
				if (queueSession != null) { queueSession.close(); }
				if (queueConnection != null) { queueConnection.close(); }
				if (context != null) { context.close(); }
			}
			catch (Exception e) {
				logger.error("Failed to close the JMS session and context", e);
			}
		}
	}
}
