package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.rules.service.category.IEventHandlerJob;
import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs a normalization rule set asynchronously for the given titles and
 * acknowledges the request with a correlation id.
 */
public class RunNormalizaitonRuleMessageHandler extends AbstractMessageHandler {

	/** The Constant PREFIX_WFS. */
	private static final String PREFIX_WFS = "wfs";

	/** The Constant RULE_SET_ID_PARAMETER. */
	private static final String RULE_SET_ID_PARAMETER = "ruleSetId";

	/** The Constant TITLE_IDS_PARAMETER. */
	private static final String TITLE_IDS_PARAMETER = "titleIds";

	/** The Constant CORRELATION_ID_PARAMETER. */
	private static final String CORRELATION_ID_PARAMETER = "correlationId";

	/** The event handler used to submit and manage rule processing jobs. */
	private IEventHandlerJob eventHandler = HandlerUtil.getService("cms/EventHandlerJob/local",
			IEventHandlerJob.class);

	/** The Constant logger. */
	private static final Logger logger = Logger.getLogger(RunNormalizaitonRuleMessageHandler.class);

	/**
	 * Instantiates a new run normalization rule message handler.
	 */
	public RunNormalizaitonRuleMessageHandler() {
		// This hands the class logger to the base handler.
		setLogger(logger);
	}

	/**
	 * Perform operation.
	 * 
	 * @param message
	 *            the message
	 * @param response
	 *            the response
	 * @return the workflow message
	 * @throws Exception
	 *             the exception
	 */
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		// get request parameters
		String ruleSetId = message.getPayload().getValue(RULE_SET_ID_PARAMETER);
		String titleIdsStr = message.getPayload().getValue(TITLE_IDS_PARAMETER);

		List<Long> titleIds = null;
		// A null or empty titleIds string leaves titleIds null, and that null is passed to
		// runRulesAsync as it is.
		if (titleIdsStr != null && !titleIdsStr.isEmpty()) {
			titleIds = new ArrayList<>();
			for (String idString : titleIdsStr.split(",")) {
				// IDs are not trimmed, so "1, 2" throws NumberFormatException. This parse runs
				// outside the try, so it does not become a nack.
				titleIds.add(Long.parseLong(idString));
			}
			// A string of only separators, such as ",", splits into no elements, so it is treated
			// like no IDs.
			if (titleIds.isEmpty()) {
				titleIds = null;
			}
		}

		try {

			// The correlation ID is "wfs" followed by the message key. For example, key 42 gives
			// "wfs42". The same ID is returned in the ack and echoed by the callback.
			String correlationId = PREFIX_WFS + message.getKey().toString();
			// A missing or non-numeric ruleSetId throws NumberFormatException inside the try and
			// becomes a nack.
			eventHandler.runRulesAsync(Arrays.asList(Integer.valueOf(ruleSetId)), titleIds, correlationId,
					new NormalizationRulesCallback(message));
			logger.debug("Sent rule sets for async execution.");

			// prepare return message
			response = prepareAckMessage(message, correlationId);
		} catch (Exception ex) {
			logger.error("Error sending message to queue", ex);
			// Any failure while submitting is answered with a nack that carries the exception
			// message.
			response = prepareNackMessage(message, ex.getMessage());
		}
		return response;
	}

	/**
	 * Prepare nack message.
	 * 
	 * @param message
	 *            the message
	 * @param errorMessage
	 *            the error message
	 * @return the workflow message
	 * @throws AdaptorException
	 *             the adaptor exception
	 */
	private WorkflowMessage prepareNackMessage(WorkflowMessage message, String errorMessage) throws AdaptorException {
		// create WPCL Nack response
		WorkflowMessage response = new WorkflowMessage(message.getMessageUID());
		response.setType(WorkflowMessage.MessageType.nack);
		// The request's key is copied so the caller can match the nack to its request.
		response.setKey(message.getKey());
		response.getPayload().putValue("error-message", errorMessage);
		return response;
	}

	/**
	 * Prepare ack message.
	 * 
	 * @param message
	 *            the message
	 * @param id
	 *            the id
	 * @return the workflow message
	 * @throws AdaptorException
	 *             the adaptor exception
	 */
	private WorkflowMessage prepareAckMessage(WorkflowMessage message, String id) throws AdaptorException {
		// create WPCL Ack response
		WorkflowMessage response = new WorkflowMessage(message.getMessageUID());
		response.setType(WorkflowMessage.MessageType.ack);
		// The request's UID and key are reused so the ack matches its request.
		response.setKey(message.getKey());
		response.putValue(CORRELATION_ID_PARAMETER, id);
		return response;
	}
}
