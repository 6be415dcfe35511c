/*
 * Purges the site titles tied to a master title when the master is purged. TitleID must be present
 * and not negative; then the local site title manager is looked up and asked to purge. Errors
 * become a nack through the inherited handleMessage, and an ack is returned only after the purge
 * call completes.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * The message dispatcher that is responsible to purge site titles when master gets purged.
 * @see com.ericsson.cms.sites.core.ISiteTitleManager#purgeSiteTitles(Long)
 * 
 */
public class NotifyMasterPurgeMessageDispatcher extends AbstractMessageHandler {
    private Logger logger = Logger.getLogger(NotifyMasterPurgeMessageDispatcher.class);
    
    /**
     * Class Constructor
     */
    public NotifyMasterPurgeMessageDispatcher() {
        // Lets the base class log operation failures under this handler's category.
        super.setLogger(logger);
    }
    
    /* (non-Javadoc)
     * @see com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler#performOperation(com.sysavio.workflow.message.WorkflowMessage, com.sysavio.workflow.message.WorkflowMessage)
     */
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        validateRequired(message, "TitleID");
        
        Long titleId = Util.getLongValue(message, "TitleID");
        
        // Zero passes this check and only values below zero are rejected. For example, -5 fails
        // with "TitleId must be positive" before any manager lookup.
        if (titleId < 0) {
            String msg = "Failed to purge site titles for titleId: "+titleId+". TitleId must be positive"; 
            throw new RuntimeException(msg);
        }
        
        try {
            ISiteTitleManager siteTitleManager = InjectionUtil.injectInstance("cms/SiteTitleManager/local", ISiteTitleManager.class);

            logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);
            
            siteTitleManager.purgeSiteTitles(titleId);
        } catch (Exception e) {
            // Wraps lookup and purge failures, so the nack's error-message starts with this
            // prefix.
            throw new RuntimeException("Failed to purge site titles, error: " + e.getMessage(), e);
        }
        
        response.setType(WorkflowMessage.MessageType.ack);
        return response;
    }
}
