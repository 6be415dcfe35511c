/*
 * Answers a request for a named title property. It checks name and titleId, adjusts the optional
 * scheduleId and contextId, looks the property up through TitlePropertyManager and replies with an
 * ack carrying a status and a value.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.watchpoint.pmm.core.TitlePropertyManager;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.workflow.message.WorkflowMessage;

public class RetrieveInfoMessageHandler implements MessageHandler{

	private static final String NAME = "name";
	private static final String TITLE_ID = "titleId";
	private static final String SCHEDULE_ID = "scheduleId";
	private static final String CONTEXT_ID = "contextId";
	private static final String STATUS = "status";
	private static final String STATUS_SUCCESS = "SUCCESS";
	private static final String STATUS_FAILURE = "FAILURE";
	private static final String VALUE = "value";
	private static final String EMPTY_STRING = "";
	
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message){
        
		Util.validateRequired(message, NAME, TITLE_ID);
		String name = Util.getStringValueTrimmed(message, NAME);
		long titleId = Util.getLongValue(message, TITLE_ID);
		// A titleId of zero or less is rejected with an exception instead of a FAILURE reply.
		if(titleId < 1){
			throw new IllegalArgumentException(TITLE_ID + " has to be greater than zero");
		}
		Long scheduleId = Util.getLongValue(message, SCHEDULE_ID);
		// Each optional id goes through Util.convertZeroOrLessToNull, and the lookup receives the
		// converted value.
		scheduleId = Util.convertZeroOrLessToNull(scheduleId);
		
		Long contextId = Util.getLongValue(message, CONTEXT_ID);
		contextId = Util.convertZeroOrLessToNull(contextId);
		
		TitleProperty foundProperty = TitlePropertyManager.getInstance().retrieve(name, titleId, scheduleId, contextId);
		
		WorkflowMessage response = new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);
		
		// Both outcomes are acks, and only status tells them apart; value is never null, since a
		// property found with a null value sends "" just as a miss does.
		if(foundProperty != null){
			response.putValue(STATUS, STATUS_SUCCESS);
			String resultValue = (foundProperty.getValue() != null) ? foundProperty.getValue() : EMPTY_STRING;
			response.putValue(VALUE, resultValue);
		}
		else{
			response.putValue(STATUS, STATUS_FAILURE);
			response.putValue(VALUE, EMPTY_STRING);
		}
		return response;
	}
}
