package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

/**
 * 
 * This class provides implementation to get the title priority. Title is deteremined
 * by title ID.
 * 
 *
 */
public class GetTitlePriorityMessageHandler extends AbstractMessageHandler {
    
    /** The Constant LOGGER. */
    private static final Logger LOGGER = Logger.getLogger(GetTitlePriorityMessageHandler.class);
    
    /** The Constant TITLE_ID. */
    private static final String TITLE_ID = "titleId";
    
    /** The Constant PRIORITY. */
    private static final String PRIORITY = "priority";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) {
        // The title ID must be checked before it is read below.
        validateRequired(message, TITLE_ID);
        // This reads the value through HandlerUtil, not OffersUtility.
        Long titleId = HandlerUtil.getLongValue(message, TITLE_ID);
        
        String priority = getTitleManager().getPriority(titleId);
        // A null priority is logged and returned as it is.
        LOGGER.info(String.format("Priority of title[%d]:%s", titleId, priority));

        response = WorkflowMessageFactory.createAckMessage(message);
        response.putValue(PRIORITY, priority);
        return response;
    }
    
    /**
     * This method returns the title service. This service is used for all title relation management
     * functions.
     *
     * @return the title manager service.
     */
    private ITitleManager getTitleManager() {
        // The service is looked up on every call through ServiceRegistry, not JNDI.
        return ServiceRegistry.getDefault().lookup(ITitleManager.class);
    }
}
