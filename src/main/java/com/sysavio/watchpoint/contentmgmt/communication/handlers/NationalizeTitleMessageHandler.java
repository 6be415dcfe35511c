/*
 * Handles a request to nationalize a stored title. handleMessage requires titleId and passes it to
 * IPMMService.nationalizeAndSave, together with the literal "Ingested" and three trimmed source
 * entries. The result comes back as a NationalizeTitleInfo and is reported as a "result" entry in
 * an ack reply, not as an exception. Exceptions thrown by the service propagate to the caller.
 */
package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.NationalizeTitleInfo;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

public class NationalizeTitleMessageHandler implements MessageHandler
{ 

	/**
	 * Only titleId is checked as required; the three source entries are read without that check.
	 */
	private static final String TITLE_ID = "titleId";
	private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";
	private static final String SOURCE_ENTITY_NAME = "sourceEntityName";
	private static final String SOURCEID = "sourceId";

    /*
     *  (non-Javadoc)
     * @see com.sysavio.watchpoint.pmm.communication.MessageHandler#handleMessage(com.sysavio.workflow.message.WorkflowMessage)
     */
    public WorkflowMessage handleMessage(WorkflowMessage inMessage) throws PMMException, TitleValidationException
    {
			
		Util.validateRequired( inMessage, TITLE_ID );     
		// get service.
	    IPMMService service = ServiceRegistry.getDefault().lookup( IPMMService.class );
	    // nationalize and save the title.
	    NationalizeTitleInfo info = service.nationalizeAndSave( 
	    	Util.getLongValue( inMessage, TITLE_ID )
	    	, "Ingested"
	    	, Util.getStringValueTrimmed( inMessage, SOURCE_COMPONENT_NAME )
	    	, Util.getStringValueTrimmed( inMessage, SOURCE_ENTITY_NAME )
	    	, Util.getStringValueTrimmed( inMessage, SOURCEID ) );
	    //put the result inside a workflow message and return.
	    WorkflowMessage outMessage = new WorkflowMessage( inMessage.getMessageUID(), inMessage.getKey(), WorkflowMessage.MessageType.ack );
	    // A failed nationalization still produces an ack: result is "false" and the service's
	    // error message is added. On success, result is "true" and no error entry is added.
	    if(!info.isSuccessfulNationalization())
	    {
	    	outMessage.putValue("result", "false");
	    	outMessage.putValue("errorMessage", info.getErrorMessage());
	    }
	    else
	    {
	    	outMessage.putValue("result", "true");
	    }
        return outMessage;
    }

}
