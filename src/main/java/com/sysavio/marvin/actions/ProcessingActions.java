package com.sysavio.marvin.actions;

import com.sysavio.marvin.metadata.ActionAnnotations;
import com.sysavio.marvin.udt.ActionMessage;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.util.WorkflowCreationSender;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.producer.ComponentType;
import com.sysavio.workflow.message.producer.MessagePublishException;
import com.sysavio.workflow.message.util.Marshaller;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Starts work orders by posting a WPCL create command for a template and a title to the message
 * queue.
 */
@ActionAnnotations(name = "PROCESSING")
public class ProcessingActions extends Action {

	private static final String NEPTUNE_SETTINGS_PATH = "com.ericsson.cms.rules";
	
	/**
	 * The template name parameter
	 */
	private static final String TEMPLATE_NAME_PARAM = "_template";
	/**
	 * The generic wpcl command name
	 */
	private static final String COMMAND_NAME = "create";
	/**
	 * The generic wpcl UID
	 */
	private static final String UID = "re0101";

	private static final Logger logger = Logger
			.getLogger(ProcessingActions.class);

	/** Default retry delay for kick off retries (in milliseconds): 30 seconds. */
	private static final int DEFAULT_RETRY_DELAY = 30000;
	/** Default max number retries of kick off retries. */
	private static final int DEFAULT_MAX_NUM_RETRIES = 10;
	
	private static final String PROPERTY_NAME_RETRY_DELAY = "retryDelayMilliseconds";
	private static final String PROPERTY_NAME_MAX_RETRIES = "maxRetries";
	
	/** The minimum retry delay value in milliseconds allowed. */
	private static final int MIN_RETRY_DELAY_ALLOWED = 1000; // 1 second
	
	/** The maximum retry delay value in milliseconds allowed. */
	private static final int MAX_RETRY_DELAY_ALLOWED = 300000; // 5 minutes
	
	/** The minimum value of property maxRetries allowed. */
	private static final int MIN_MAX_RETRIES_ALLOWED = 0;
	
	/** The maximum value of property maxRetries allowed. */
	private static final int MAX_MAX_RETRIES_ALLOWED = 100;

	/**
	 * Resolved once when the class loads and shared by all instances.
	 */
	private static IConfigurationService configReaderService = InjectionUtil.injectInstance(
				"cms/ConfigurationService/local", IConfigurationService.class);

	/**
	 * Never throws on a send failure: the error is written into the result message and a result is
	 * still returned.
	 */
	@ActionAnnotations.Action(name = "startWorkOrderLabel", parms = { "templateName", "title" }, ignoreParams = "event")
	public ProcessingActionResult startWorkOrder(final String templateName,
			final Title title, TreEvent event) {

		// Build the generic WPCL
		WorkflowMessage message = WorkflowMessageFactory
				.createControlMessage(UID);

		// Set the command name
		WPCLCommand command = new WPCLCommand(COMMAND_NAME);

		// Set the parameter
		command.addParameter(TEMPLATE_NAME_PARAM, templateName);

		// Set the command
		message.setCommand(command);
		// Add the title id in the message payload
		message.getPayload().putValue("titleId", title.getId().toString());

		ActionMessage resultMessage = new ActionMessage();
		int numRetries = 0;
		try {
			// Post to the queue
			sendToQueue(message, resultMessage, templateName, title, numRetries, event);
		} catch (Exception e) {
			// Reached after retries run out, or when marshalling fails, which is not retried.
			String stringMessage = "DUDE, there was an error when kicking off "
					+ templateName + " from the actionator for titleId "
					+ title.getId() + ".";
			logger.error(stringMessage, e);
			resultMessage.setMessage(stringMessage);
		}

		// Finally return
		ProcessingActionResult rr = new ProcessingActionResult(resultMessage,
				templateName);
		return rr;
	}

	/**
	 * Constructor for IMessage from the input WorkflowMessage
	 * 
	 * @param wpcl
	 * @throws Exception
	 */
	private IMessage getMessage(WorkflowMessage wpcl) throws Exception {

		// First thing to do construct an IMessage
		Document document;
		document = Marshaller.newMarshaller().marshal(wpcl);

		// Set the Payload
		// To string
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		StringWriter writer = new StringWriter();
		transformer.transform(
				new DOMSource(document.getDocumentElement()),
				new StreamResult(writer));
		return new MessageImpl(new StringPayload(writer.getBuffer().toString()));
	}

	/**
	 * A null event maps to CORE_DEFAULT, and events without a case map to CORE_RULE_OTHERS.
	 */
	private ComponentType getComponentType(TreEvent event) {
		ComponentType type;
		if (event == null) {
			logger.debug("event is null");
			return ComponentType.CORE_DEFAULT;
		}

		switch (event) {
		case NORMALIZED:
			type = ComponentType.CORE_RULE_NORMALIZED;
			break;
		case TARGETED:
			type = ComponentType.CORE_RULE_TARGETED;
			break;
		case PURGE:
			type = ComponentType.CORE_RULE_PURGED;
			break;
		case DELETED:
			type = ComponentType.CORE_RULE_DELETED;
			break;
		case SCHEDULE:
			type = ComponentType.CORE_RULE_SCHEDULED;
			break;
		default:
			type = ComponentType.CORE_RULE_OTHERS;
			break;
		}

		logger.debug("sending WO creation request with component type " + type
				+ " for event " + event);

		return type;
	}

	/**
	 * Sends message to Queue, attempting retry(s) with config wait time
	 * if message sending fails and retrying is allowed according to config.
	 * 
	 * @param message  the message to send to Queue
	 * @param resultMessage  the result message that contains logged result messages
	 * @param templateName  the name of the template
	 * @param title  the title
	 * @param numRetries the current iteration/num retries
	 * @throws Exception
	 */
	private void sendToQueue(
			WorkflowMessage message, 
			ActionMessage resultMessage, 
			String templateName, 
			Title title, 
			int numRetries, 
			TreEvent event) throws Exception {
		
		boolean canPingQueue = false;
		try {
			// Only MessagePublishException leads to a retry. Any other exception from marshalling
			// or sending is passed straight to the caller.
			WorkflowCreationSender.send(getMessage(message), getComponentType(event));
			canPingQueue = true;
			// Set the message in the Result
			String stringMessage = "Kicked off " + templateName + " template for titleId " + title.getId() + ".";
			logger.info(stringMessage);
			resultMessage.setMessage(stringMessage);
		}
		catch (MessagePublishException ce) {
			// This means we couldn't send this message to Queue
			String warnMsg = "Failed to send message to Queue";
			logger.warn(warnMsg, ce);
		}
		
		if (!canPingQueue) {
			// wait for retryDelay milliseconds if we couldn't ping the Queue
			int retryDelay = getRetryDelay();
			int maxRetries = getMaxNumRetries();
			logger.info("retryDelay : " + retryDelay + ", maxRetries : " + maxRetries);
			
			// sleep:
			try {
				logger.info("Sleeping for " + retryDelay + " milliseconds...");
				// An interrupt restores the thread's interrupt flag and ends the retries. The sleep
				// also happens before the final failure.
				Thread.sleep(retryDelay);
			} catch(InterruptedException interruptedException) {
				logger.error(interruptedException);
				Thread.currentThread().interrupt();
				throw interruptedException;
			}
			
			// maxRetries N allows N+1 send attempts, each followed by a sleep. Defaults give 11
			// attempts and about 5.5 minutes. The limits allow up to 101 attempts at 5 minutes,
			// about 8.4 hours.
			if (numRetries >= maxRetries) {
				String errMsg = "Failed to kick off " + templateName + " template for titleId " + title.getId()
						+ ". Max Retries = " + maxRetries + " reached for pinging Queue with retryDelay : " +
						retryDelay + " milliseconds. Abandoning attempts to connect to Queue.";
						
				logger.error(errMsg);
				// throw runtime exception
				throw new RuntimeException(errMsg);
			} else {
				// Try sending message again
				logger.info("Resending to Queue...");
				numRetries++;
				// Recursion depth is bounded by maxRetries+1, at most 101 frames.
				sendToQueue(message, resultMessage, templateName, title, numRetries, event);
			}
		}
	}
	
	/**
	 * Extracts the configurable delay (in milliseconds) between retries for kicking off a work order when
	 * the message queue is down.
	 * 
	 * @return the delay in milliseconds
	 */
	private int getRetryDelay() {
		int retryDelay = DEFAULT_RETRY_DELAY;
		try {
			// A missing property reaches parseInt as null and throws NumberFormatException, so the
			// default is kept.
			retryDelay = Integer.parseInt(configReaderService.getProperties(NEPTUNE_SETTINGS_PATH).get(PROPERTY_NAME_RETRY_DELAY));
		} catch (NumberFormatException e) {
			logger.warn("Could not parse integer value from rules property : " + PROPERTY_NAME_RETRY_DELAY);
		}
		// Clamped to 1000..300000 ms, e.g. "500" becomes 1000.
		if (retryDelay < MIN_RETRY_DELAY_ALLOWED) {
			retryDelay = MIN_RETRY_DELAY_ALLOWED;
		}
		if (retryDelay > MAX_RETRY_DELAY_ALLOWED) {
			retryDelay = MAX_RETRY_DELAY_ALLOWED;
		}
		return retryDelay;
	}
	
	/**
	 * Extracts the configurable maximum number of retries allowed for kicking off a work order when the
	 * message queue is down.
	 * 
	 * @return the maximum number of retries for sending a kick off message to the Queue
	 */
	private int getMaxNumRetries() {
		int maxRetries = DEFAULT_MAX_NUM_RETRIES;
		try {
			maxRetries = Integer.parseInt(configReaderService.getProperties(NEPTUNE_SETTINGS_PATH).get(PROPERTY_NAME_MAX_RETRIES));
		} catch (NumberFormatException e) {
			logger.warn("Could not parse integer value from rules property : " + PROPERTY_NAME_MAX_RETRIES);
		}
		// Clamped to 0..100, e.g. "-5" becomes 0.
		if (maxRetries < MIN_MAX_RETRIES_ALLOWED) {
			maxRetries = MIN_MAX_RETRIES_ALLOWED;
		}
		if (maxRetries > MAX_MAX_RETRIES_ALLOWED) {
			maxRetries = MAX_MAX_RETRIES_ALLOWED;
		}
		return maxRetries;
	}
}
