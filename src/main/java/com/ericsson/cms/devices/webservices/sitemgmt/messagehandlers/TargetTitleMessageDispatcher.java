/*
 * Applies targeting rules to a title. After TitleID is confirmed present, the id is parsed and
 * passed to the local site manager's targetWithRules. Any failure, including a parse error, is
 * rethrown with a targeting prefix and becomes a nack in the inherited handleMessage; otherwise
 * the reply is acked.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * The message dispatcher that is responsible to target the title.
 * @see com.ericsson.cms.sites.core.ISiteManager#targetWithRules(Long)
 * 
 */
public class TargetTitleMessageDispatcher extends AbstractMessageHandler {
    private Logger logger = Logger.getLogger(TargetTitleMessageDispatcher.class);
    
    /**
     * Class Constructor
     */
    public TargetTitleMessageDispatcher() {
        // Makes the base class's failure logging use this handler's logger.
        super.setLogger(logger);
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler#performOperation(com.sysavio.workflow.message.WorkflowMessage, com.sysavio.workflow.message.WorkflowMessage)
     */
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        validateRequired(message, "TitleID");
        
        try {
            // Because parsing happens inside the try, a malformed id also gets the "Failed to
            // target the title" prefix.
            Long titleId = Util.getLongValue(message, "TitleID");
            logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);
            
            ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
            siteManager.targetWithRules(titleId);

        } catch (Exception e) {
            throw new RuntimeException("Failed to target the title, error: " + e.getMessage(), e);
        }
               
        // Only reached when targetWithRules returned normally.
        response.setType(WorkflowMessage.MessageType.ack);
        return response;
    }
}
