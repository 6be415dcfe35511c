/*
 * Marks a site title's distribution as failed in response to a workflow message. The title id and
 * failure reason are read from the payload, and the reason is wrapped in a failure record. That
 * record is passed, with the message's action source, to the local site manager. The inherited
 * handleMessage builds the reply and calls performOperation; any exception thrown here turns that
 * reply into a nack carrying the exception message, otherwise it is acked.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionFailureInfo;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * The message dispatcher that is responsible to update distribution failed on site title.
 * @see com.ericsson.cms.sites.core.ISiteManager#updateDistributionStatusFailed(Long, DistributionFailureInfo, ITitleActionSource)
 */
public class NotifyDistributionFailedMessageDispatcher extends AbstractMessageHandler {
    /**
     * The field initializer runs before the constructor body, so this logger already exists when
     * it is handed to the base class for its error logging.
     */
    private Logger logger = Logger.getLogger(NotifyDistributionFailedMessageDispatcher.class);
    
    /**
     * Class Constructor
     */
    public NotifyDistributionFailedMessageDispatcher() {
        super.setLogger(logger);
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler#performOperation(com.sysavio.workflow.message.WorkflowMessage, com.sysavio.workflow.message.WorkflowMessage)
     */
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        // Rejects the message before any lookup when TitleID is absent or blank after trimming.
        validateRequired(message, "TitleID");
        
        try {
            Long titleId = Util.getLongValue(message, "TitleID");
            String failureReason = Util.getStringValueTrimmed(message, "FailureReason");           

            ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);

            logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);
            
            ITitleActionSource source = HandlerUtil.getActionSource(message);
            
            DistributionFailureInfo failureInfo = new DistributionFailureInfo(failureReason);
            siteManager.updateDistributionStatusFailed(titleId, failureInfo, source);
            
        } catch (Exception e) {
            // This prefix reaches the nack's error-message, because the base handler copies the
            // thrown exception's message there.
            String msg = "Failed to notify about the failed distribution of the Site Title, error: " + e.getMessage();
            throw new RuntimeException(msg, e);
        }
        
        // Reached only when the status update returned without throwing.
        response.setType(WorkflowMessage.MessageType.ack);

        return response;
    }
}
