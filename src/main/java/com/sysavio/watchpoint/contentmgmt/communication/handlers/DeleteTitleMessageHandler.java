package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.watchpoint.pmm.communication.MessageHandlerException;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

public class DeleteTitleMessageHandler  implements MessageHandler {

	private static final String TITLE_ID = "titleId";
	
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message)
			throws Exception {

		Util.validateRequired(message, TITLE_ID);
		
		Long titleId = Util.getLongValue(message, TITLE_ID);
		
		// Look up the Title Persistence Service using the service registry
		// so it can be used to access the Title properties.
		ServiceRegistry registry = ServiceRegistry.getDefault();
		ITitlePersistenceService service = registry
				.lookup(ITitlePersistenceService.class);
		
		// Try to delete the given title
		try
		{
			service.delete( titleId );
		}
		catch (Exception e) 
		{
			String msg = "Failed to delete the Title, error: " + e.getMessage();
			throw new MessageHandlerException("ERR-001", msg, e);
		}
		
		// Build the response message.
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		
		return response;
	}
}
