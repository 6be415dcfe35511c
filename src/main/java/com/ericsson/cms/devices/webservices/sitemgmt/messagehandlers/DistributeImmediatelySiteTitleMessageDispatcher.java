/*
 * Handles a request to distribute one site title right away: it reads SiteTitleID, looks up that
 * site title and its associated distribution site through the site manager, validates both, then
 * asks the manager to distribute immediately. A failure anywhere after the ID is read becomes a
 * RuntimeException whose message starts with "Failed to distribute the given Site Title, error: ";
 * on success the response is marked ack.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.sitemgmt.Constants;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <P>
 * This processes the requests to distribute a Site Title immediately. It expects one parameter:
 * <ul>
 * <li>SiteTitleID</li>
 * </ul>
 * </p>
 * <P>
 * <B>Note:</B> No Title-, Profile- or License-Mapping is performed by this method.
 * </P>
 *
 */
public class DistributeImmediatelySiteTitleMessageDispatcher extends AbstractMessageHandler {
    private static Logger logger = Logger.getLogger(DistributeImmediatelySiteTitleMessageDispatcher.class);

    /**
     * Constructor to initialize the logger
     */
    public DistributeImmediatelySiteTitleMessageDispatcher() {
        setLogger(logger);
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        validateRequired(request, Constants.SITE_TITLE_ID);

        final long siteTitleID = Util.getLongValue(request, Constants.SITE_TITLE_ID);
        // distributeImmediately takes a list of site title IDs, so the single requested ID is
        // wrapped in a one-element list.
        List<Long> siteTitleIDs = new ArrayList<>();
        siteTitleIDs.add(siteTitleID);
        try {
            ISiteManager siteManager = InjectionUtil.injectInstance(Constants.SITE_MANAGER_URI,
                    ISiteManager.class);

            DistributionSiteTitle dst = siteManager.getDistributionSiteTitle(siteTitleID);
            DistributionSite ds = siteManager.getAssociatedDistributionSite(siteTitleID);

            try {
                // When no associated site is found, -1 is passed as the site ID so that the title
                // validation still runs.
                int siteId = ds != null ? ds.getId().intValue() : -1;
                siteManager.validateTitleforDistribution(dst, siteTitleID, siteId);
                siteManager.validateDistributionSiteforDistribution(ds);
            } catch (Exception e) {
                // Validation failures keep their own message here; the outer catch then prefixes
                // it, e.g. "Failed to distribute the given Site Title, error: " followed by the
                // validation text.
                throw new RuntimeException(e.getMessage(), e);
            }

            // distribute immediately
            siteManager.distributeImmediately(ds.getId(), siteTitleIDs);
        } catch (Exception e) {
            String msg = "Failed to distribute the given Site Title, error: " + e.getMessage();
            throw new RuntimeException(msg, e);
        }

        response.setType(WorkflowMessage.MessageType.ack);
        return response;
    }
}
