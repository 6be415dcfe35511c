package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.sitemgmt.Constants;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * This processes the requests to distribute a Site Title. It expects one parameters:
 * <ul>
 * <li>TitleId</li>
 * </ul>
 * <p>
 * <B>Note:</B> No Title-, Profile- or License-Mapping is performed by this method.
 * </p>
 */
public class DistributeSiteTitleRequestMessageDispatcher extends AbstractMessageHandler {
    private Logger logger = Logger.getLogger(DistributeSiteTitleRequestMessageDispatcher.class);

    /**
     * Constructor to initialize the logger
     */
    public DistributeSiteTitleRequestMessageDispatcher() {
        setLogger(logger);
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        validateRequired(request, Constants.TITLE_ID);

        try {
            Long titleId = Util.getLongValue(request, Constants.TITLE_ID);

            ISiteManager stm = InjectionUtil.injectInstance(Constants.SITE_MANAGER_URI,
                    ISiteManager.class);

            logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);
            stm.distribute(titleId);
        } catch (Exception e) {
            throw new RuntimeException("Failed to distribute the Site Title, error: " + e.getMessage(), e);
        }

        response.setType(WorkflowMessage.MessageType.ack);
        return response;
    }
}
