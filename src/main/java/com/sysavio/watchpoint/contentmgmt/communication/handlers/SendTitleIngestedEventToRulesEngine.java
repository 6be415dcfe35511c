/*
 * Forwards a title-ingested event for one title id to the rules engine and replies with an ack
 * that carries no entries. Anything thrown by RulesEngineFacade.sendIngestedEvent, including
 * Errors, is logged with its stack trace. It is then rethrown as a MessageHandlerException with
 * code ERR-001 that carries only the localized message.
 */
package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.watchpoint.pmm.communication.MessageHandlerException;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class SendTitleIngestedEventToRulesEngine implements MessageHandler
{
    private static String TITLE_ID = "titleId";
    private static final Logger logger = Logger.getLogger(SendTitleIngestedEventToRulesEngine.class);
    
    /*
     *  (non-javadoc)
     * @see com.sysavio.watchpoint.pmm.communication.MessageHandler#handleMessage(com.sysavio.workflow.message.WorkflowMessage)
     */
    public WorkflowMessage handleMessage(WorkflowMessage inMessage) throws Exception
    {
    	
    	Util.validateRequired( inMessage, TITLE_ID );
        long l_titleId = Util.getLongValue(inMessage, TITLE_ID);
        try
        {
        	RulesEngineFacade.sendIngestedEvent( l_titleId );
        }
        catch(Throwable t)
        {
        	// The log keeps the full cause, because the exception built next carries only the
        	// message text and not the throwable.
        	logger.error("Error while sending title ingested event to RulesEngine: ", t);
    		throw new MessageHandlerException( "ERR-001", t.getLocalizedMessage());
           
        }
    	
        // The ack holds only the request's UID and key; no data entries are added.
        IMessageUID msguid = inMessage.getMessageUID();
        IMessageKey iMsgKey = inMessage.getKey();
        WorkflowMessage outMessage = new WorkflowMessage( msguid, iMsgKey , WorkflowMessage.MessageType.ack );
        return outMessage;
    }

}
