/*
 * Marks a site title as distributed. After checking that TitleID is present, it reads the id,
 * looks up the local site manager and sets the title's status to DISTRIBUTED, attributing the
 * change to the action source taken from the message. Failures surface through the inherited
 * handleMessage as a nack whose error-message holds the exception text, and a normal return is
 * acked.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * The message dispatcher that is responsible to update distribution successful on site title.
 * @see com.ericsson.cms.sites.core.ISiteManager#updateDistributionStatus(Long, DistributionStatus, ITitleActionSource)
 * 
 */
public class NotifyDistributionSuccessMessageDispatcher extends AbstractMessageHandler {
    private Logger logger = Logger.getLogger(NotifyDistributionSuccessMessageDispatcher.class);
    
    /**
     * Class Constructor
     */
    public NotifyDistributionSuccessMessageDispatcher() {
        // Routes the base class's exception logging through this class's logger.
        super.setLogger(logger);
    }
        
    /* (non-Javadoc)
     * @see com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler#performOperation(com.sysavio.workflow.message.WorkflowMessage, com.sysavio.workflow.message.WorkflowMessage)
     */
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        validateRequired(message, "TitleID");
        // Parsed outside the try block, so a parse failure reaches the base handler without the
        // distribution-specific prefix added below.
        Long titleId = Util.getLongValue(message, "TitleID");

        try {
            ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
            logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);
            ITitleActionSource source = HandlerUtil.getActionSource(message);
            // The status is fixed here; this handler never sets any value other than DISTRIBUTED.
            siteManager.updateDistributionStatus(titleId, DistributionStatus.DISTRIBUTED, source);
        } catch (Exception e) {
            String msg = "Failed to notify about the successful distribution of the Site Title, error: " + e.getMessage();
            throw new RuntimeException(msg, e);
        }
        
        response.setType(WorkflowMessage.MessageType.ack);
        return response;
    }
}
