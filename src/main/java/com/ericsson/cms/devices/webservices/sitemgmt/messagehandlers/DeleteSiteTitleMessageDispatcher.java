package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.sitemgmt.Constants;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * This processes the requests to delete Site Titles. This process expects the following parameters:
 * <ul>
 * <li>TitleId</li>
 * </ul>
 * <p>If the request is successful it returns an ACK otherwise an exception is created. See
 * {@link AbstractMessageHandler} for the details of the processing.</p>
 */
public class DeleteSiteTitleMessageDispatcher extends AbstractMessageHandler {
    private static Logger logger = Logger.getLogger(DeleteSiteTitleMessageDispatcher.class);

    // inject the ISiteTitleManager once for this handler
    private ISiteTitleManager siteTitleManager = InjectionUtil.injectInstance(
            Constants.SITE_TITLE_MANAGER_URI, ISiteTitleManager.class);

    /**
     * Constructor to initialize the logger
     */
    public DeleteSiteTitleMessageDispatcher() {
        setLogger(logger);
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        validateRequired(request, Constants.TITLE_ID);

        try {
            final Long titleId = Util.getLongValue(request, Constants.TITLE_ID);

            logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);
            siteTitleManager.deleteTitle(titleId);
        } catch (Exception e) {
            throw new RuntimeException("Failed to delete the Site Title, error: " + e.getMessage(), e);
        }

        response.setType(WorkflowMessage.MessageType.ack);
        return response;
    }
}
