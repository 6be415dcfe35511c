/*
 * Starts a workflow work order for a title and returns the outcome as a ProcessingActionResult.
 * startWorkOrder builds a control message that carries a create command with the template name and
 * the title id. It passes the message to sendToRouter, which uses getMessage to turn it into an
 * XML string payload and sends it through the routing service. If a send fails before any send on
 * this instance has succeeded, sendToRouter reads retry settings from the rules properties file,
 * clamps them, sleeps, and calls itself with a higher attempt count. The canPingRouter flag is
 * kept across calls on the same instance, so once a send has succeeded, later failures are only
 * logged.
 */
package com.sysavio.marvin.actions;

import com.sysavio.marvin.metadata.ActionAnnotations;
import com.sysavio.marvin.udt.ActionMessage;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.util.PropertyFileReader;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.Marshaller;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

@ActionAnnotations(name = "PROCESSING")
public class ProcessingActions extends Action {

	private static final String TEMPLATE_NAME_PARAM = "_template";
	private static final String COMMAND_NAME = "create";
	private static final String UID = "re0101";
	private static final Logger logger = Logger.getLogger(ProcessingActions.class);

	private static final int DEFAULT_RETRY_DELAY = 30000;
	private static final int DEFAULT_MAX_NUM_RETRIES = 10;
	private static final String RULES_CONFIG_DIR = "rules";
	private static final String RULES_PROPERIES_FILE_NAME = "rules.properties";
	private static final String PROPERTY_NAME_RETRY_DELAY = "retryDelayMilliseconds";
	private static final String PROPERTY_NAME_MAX_RETRIES = "maxRetries";
	private static final int MIN_RETRY_DELAY_ALLOWED = 1000;
	private static final int MAX_RETRY_DELAY_ALLOWED = 300000;
	private static final int MIN_MAX_RETRIES_ALLOWED = 0;
	private static final int MAX_MAX_RETRIES_ALLOWED = 10;
	
	/**
	 * Looked up once when the class loads; sendToRouter uses it to find the rules properties file
	 * that holds the retry settings.
	 */
	private static IConfigurationService configReaderService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local",
			IConfigurationService.class);

	/**
	 * Each message's text is printed on its own line by printMessages when cleanUpAction runs.
	 */
	private List<ActionMessage> messages;
	/**
	 * Becomes true after the first successful send on this instance. While it is false, a failed
	 * send is retried; once it is true, a failed send is only logged.
	 */
	private boolean canPingRouter = false;

	public ProcessingActions() {
		messages = new ArrayList<ActionMessage>();
	}
	
	@ActionAnnotations.Action(name = "startWorkOrderLabel", parms = { "templateName", "title" })
	public ProcessingActionResult startWorkOrder(String templateName, Title title) {
		WorkflowMessage message = WorkflowMessageFactory.createControlMessage(UID);

		WPCLCommand command = new WPCLCommand(COMMAND_NAME);
		command.addParameter(TEMPLATE_NAME_PARAM, templateName);
		message.setCommand(command);

		message.getPayload().putValue("titleId", title.getId().toString());
		IRoutingService router = RoutingServiceFactory.newInstance().createRoutingService();

		ActionMessage resultMessage = new ActionMessage();

		final int numRetries = 0;
		try {			
			sendToRouter(router, message, resultMessage, templateName, title, numRetries);
			
		} catch (Exception e) {

			String stringMessage = "DUDE, there was an error when kicking off " + templateName
					+ " from the actionator for titleId " + title.getId() + ".";
			logger.error(stringMessage, e);
			resultMessage.setMessage(stringMessage);
		}

		ProcessingActionResult rr = new ProcessingActionResult(resultMessage, templateName);
		return rr;
	}

	/**
	 * Marshals the workflow message into a DOM and writes its root element to a string through a
	 * Transformer with no stylesheet, which copies the tree unchanged. The XML text is then
	 * wrapped in a string payload for the router.
	 */
	private IMessage getMessage(WorkflowMessage wpcl) throws Exception {

		Document document = Marshaller.newMarshaller().marshal(wpcl);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(document.getDocumentElement()), new StreamResult(writer));
		return new MessageImpl(new StringPayload(writer.getBuffer().toString()));
	}

	public void printMessages() {
		for (ActionMessage message : messages) {
			System.out.println(message.getMessage());
		}
	}

	@Override
	public void cleanUpAction() {
		printMessages();
	}
	
	/**
	 * Sends once and, on a CommunicationException, may retry by calling itself, using one stack
	 * frame per attempt. The rules file is read again on every failed attempt, so a changed
	 * setting takes effect on the next attempt. Exceptions other than CommunicationException, such
	 * as a marshalling failure in getMessage, are not retried and go straight to the caller.
	 */
	private void sendToRouter(final IRoutingService router, final WorkflowMessage message, final ActionMessage resultMessage, final String templateName, final Title title, final int numRetries) throws Exception  {
		
		

		try {
			router.send(getMessage(message));
			canPingRouter = true;

			String stringMessage = "Kicked off " + templateName + " template for titleId " + title.getId() + ".";
			logger.info(stringMessage);
			resultMessage.setMessage(stringMessage);
			
		} catch (CommunicationException ce) {
			
			String warnMsg = "Failed to send message to Router";
			logger.warn(warnMsg, ce);
			
			// When a send has already succeeded on this instance, handling stops here: nothing is
			// retried, and resultMessage keeps whatever text it already had.
			if(!canPingRouter) {
			
				File rulesConfig = configReaderService.getFile(RULES_CONFIG_DIR, RULES_PROPERIES_FILE_NAME);
		        
		        Map<String, String> rulesPropertiesMap = PropertyFileReader.readProperties(rulesConfig);
		        
		        int retryDelay = getRetryDelay(rulesPropertiesMap, DEFAULT_RETRY_DELAY);
		        int maxRetries = getMaxNumRetries(rulesPropertiesMap, DEFAULT_MAX_NUM_RETRIES);	        
	
				logger.info("retryDelay : " + retryDelay + ", maxRetries : " + maxRetries);
	
				
					try {
						logger.info("Sleeping for " + retryDelay + " milliseconds...");
						Thread.sleep(retryDelay);
					} catch (InterruptedException e) {
						logger.error(e);
						// The interrupt flag is restored before the exception is rethrown, so
						// callers can still see the interruption; startWorkOrder then records the
						// error text.
						Thread.currentThread().interrupt();
						throw e;
					}
					
					// numRetries starts at 0 and the check is inclusive, so maxRetries + 1 sends are
					// made. With the default 10 that is 11 sends and 11 waits, 5.5 minutes at the
					// 30000 ms default delay.
					if(numRetries >= maxRetries) {
						String errMsg = new StringBuilder().append("Failed to kick off ").append(templateName)
								.append(" template for titleId ").append(title.getId())
								.append(". Max Retries = ").append(maxRetries)
								.append(" reached for pinging router with retryDelay : ").append(retryDelay)
								.append(" milliseconds.")
								.append(" Abandoning attempts to connect to router.").toString();
						logger.error(errMsg);
						throw new RuntimeException(errMsg); // since we've reached the
																// maxRetries
					}
					
					logger.info("Resending to Router...");
					sendToRouter(router, message, resultMessage, templateName, title, (numRetries + 1));	

			}
		} 		
	}
	
	/**
	 * A missing key passes null to Integer.parseInt, which throws NumberFormatException just as
	 * non-numeric text does, so both fall back to the default. The value is then clamped to
	 * 1000..300000 ms: "500" becomes 1000 and "600000" becomes 300000.
	 */
	private int getRetryDelay(Map<String, String> rulesPropertiesMap, int defaultRetryDelay) {
		int retryDelay = defaultRetryDelay;
		 		
 		try {
 			retryDelay = Integer.parseInt(rulesPropertiesMap.get(PROPERTY_NAME_RETRY_DELAY));
 		} catch (NumberFormatException e) {
 			logger.warn("Could not parse integer value from rules property : " + PROPERTY_NAME_RETRY_DELAY);
 		}
 		
 		if(retryDelay < MIN_RETRY_DELAY_ALLOWED) {
 			retryDelay = MIN_RETRY_DELAY_ALLOWED;
 		}
 		
 		if(retryDelay > MAX_RETRY_DELAY_ALLOWED) {
 			retryDelay = MAX_RETRY_DELAY_ALLOWED;
 		}
 		
 		return retryDelay;
 		
	}
	
	/**
	 * Uses the same parse-then-clamp rule as getRetryDelay, with a range of 0..10. For example,
	 * "-3" becomes 0, so the first failed send is also the last one, and "25" becomes 10.
	 */
	private int getMaxNumRetries(Map<String, String> rulesPropertiesMap, int defaultMaxNumRetries) {
		int maxRetries = defaultMaxNumRetries;
		 		
 		try {
 			maxRetries = Integer.parseInt(rulesPropertiesMap.get(PROPERTY_NAME_MAX_RETRIES));
 		} catch (NumberFormatException e) {
 			logger.warn("Could not parse integer value from rules property : " + PROPERTY_NAME_MAX_RETRIES);
 		}
 		
 		if(maxRetries < MIN_MAX_RETRIES_ALLOWED) {
 			maxRetries = MIN_MAX_RETRIES_ALLOWED;
 		}
 		
 		if(maxRetries > MAX_MAX_RETRIES_ALLOWED) {
 			maxRetries = MAX_MAX_RETRIES_ALLOWED;
 		}
 		
 		return maxRetries;
 		
	}
	
}
