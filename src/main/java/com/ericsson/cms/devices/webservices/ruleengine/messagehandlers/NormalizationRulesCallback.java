package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.rules.service.category.EventHandlerCallback;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;

/**
 * The class implements the event handler callback API.
 */
public class NormalizationRulesCallback implements EventHandlerCallback {

	/** The Constant TASK_UPDATE. */
	private static final String TASK_UPDATE = "task-update";

	/** The Constant TASK_COMPLETE. */
	private static final String TASK_COMPLETE = "task-complete";

	/** The logger. */
	private Logger logger = Logger.getLogger(NormalizationRulesCallback.class);

	/** The Constant CORRELATION_ID_PARAMETER. */
	private static final String CORRELATION_ID_PARAMETER = "correlationId";

	/** The Constant STATUS_MESSAGE. */
	private static final String STATUS_MESSAGE = "statusMessage";

	/** The Constant RESPONSE_UID. */
	private static final String RESPONSE_UID = "re0103";

	/** The workflow request message. */
	private WorkflowMessage workflowRequestMessage;

	/**
	 * Instantiates a new normalization rules callback.
	 * 
	 * @param workflowMessage
	 *            the workflow message
	 */
	public NormalizationRulesCallback(WorkflowMessage workflowMessage) {
		// The request is kept so each progress call can reply to its response destination. A null
		// request is not rejected here; every onMessage call checks it instead.
		this.workflowRequestMessage = workflowMessage;
	}

	/**
	 * Sends the progress of the rule execution back to the response destination.
	 * 
	 * @param correlationId
	 *            the correlation id
	 * @param success
	 *            the success flag
	 * @param message
	 *            the message
	 * @param percent
	 *            the percent value to track the progress.
	 */
	@Override
	public void onMessage(String correlationId, boolean success, String message, int percent) {
		// Only SOAPException is caught and logged, so a send failure never reaches the rule
		// engine. Other runtime exceptions still propagate.
		try {
			// initialize WPCL message
			WorkflowMessage wfsResponseMessage = null;

			// A null request is routed into the catch below, so nothing is sent and only an error
			// is logged.
			if (workflowRequestMessage == null) {
				throw new SOAPException("Invalid normalizaiton rule SOAP request. ");
			}

			// send message
			if (success) {
				// prepare Task Complete message
				if (percent == 100) {
					// Only success at exactly 100 completes the task. A success at 99 or 101 sends
					// a task update. A failure at any percent sends a nack.
					wfsResponseMessage = prepareTaskCompleteMessage(correlationId, message);
				} else {
					// prepare Task Update message
					wfsResponseMessage = prepareTaskUpdateMessage(percent, correlationId, message);
				}
			} else {
				// prepare Nack message
				wfsResponseMessage = prepareNackMessage(correlationId, message);
			}

			// Send the SOAP request
			logger.debug("Making SOAP call to " + workflowRequestMessage.getResponseDestination());
			// The reply goes to the destination taken from the original request, not from the
			// callback's arguments.
			SOAPMessage reply = HandlerUtil
					.sendMessage(wfsResponseMessage, HandlerUtil.getResponseDestination(workflowRequestMessage));
			SOAPBody replyBody = reply.getSOAPBody();
			// When the reply has no body, the whole reply is logged.
			logger.debug("Response received:" + (replyBody == null ? reply : replyBody.getFirstChild()));
		} catch (SOAPException e) {
			logger.error("Error sending message - " + e.getMessage(), e);
		}
	}

	/**
	 * Prepare task complete message.
	 * 
	 * @param id
	 *            the id
	 * @param status
	 *            the status
	 * @return the workflow message
	 */
	private WorkflowMessage prepareTaskCompleteMessage(String id, String status) {
		// create WPCL task complete message
		WorkflowMessage response = new WorkflowMessage(new MessageUIDImpl(RESPONSE_UID));
		// All three outgoing messages carry the same fixed UID, RESPONSE_UID.
		response.setType(WorkflowMessage.MessageType.notification);
		response.putValue(CORRELATION_ID_PARAMETER, id);
		response.putValue(STATUS_MESSAGE, status);
		response.setCommand(new WPCLCommand(TASK_COMPLETE));
		response.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
		return response;
	}

	/**
	 * Prepare task update message.
	 * 
	 * @param percent
	 *            the percent value to track the progress.
	 * @param id
	 *            the correlation id
	 * @param status
	 *            the status
	 * @return the workflow message
	 */
	private WorkflowMessage prepareTaskUpdateMessage(int percent, String id, String status) {
		// create WPCL task update message
		WorkflowMessage response = new WorkflowMessage(new MessageUIDImpl(RESPONSE_UID));
		response.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
		response.setType(WorkflowMessage.MessageType.notification);
		response.putValue(CORRELATION_ID_PARAMETER, id);
		response.putValue(STATUS_MESSAGE, status);
		Map<String, String> paramMap = new HashMap<String, String>();
		// Progress travels as a string command parameter. For example, 40 becomes "40".
		paramMap.put("percent", Integer.toString(percent));
		response.setCommand(new WPCLCommand(TASK_UPDATE, paramMap));
		return response;
	}

	/**
	 * Prepare nack message.
	 * 
	 * @param correlationID
	 *            the correlation ID
	 * @param errorMessage
	 *            the error message
	 * @return the workflow message
	 */
	private WorkflowMessage prepareNackMessage(String correlationID, String errorMessage) {
		// create WPCL Nack response
		WorkflowMessage response = new WorkflowMessage(new MessageUIDImpl(RESPONSE_UID));
		// The nack also uses the task-complete command, so a failure ends the task as well.
		response.setType(WorkflowMessage.MessageType.nack);
		response.putValue(CORRELATION_ID_PARAMETER, correlationID);
		response.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
		// The error text goes straight into the payload, not through putValue as the other fields
		// do.
		response.getPayload().putValue("error-message", errorMessage);
		response.setCommand(new WPCLCommand(TASK_COMPLETE));
		return response;
	}
}
