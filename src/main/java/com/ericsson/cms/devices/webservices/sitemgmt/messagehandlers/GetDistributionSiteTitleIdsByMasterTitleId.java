/*
 * Returns the ids of the distribution site titles, and of their sites, for one master title and
 * tracking site external id. The manager's map is walked once and split into two parallel string
 * lists: SiteTitleIds from the keys and SiteIds from the values. Index i in one list matches index
 * i in the other, in the map's iteration order. Any failure becomes a RuntimeException naming both
 * inputs.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class GetDistributionSiteTitleIdsByMasterTitleId extends AbstractMessageHandler {
    private static Logger logger = Logger.getLogger(GetDistributionSiteTitleIdsByMasterTitleId.class);
    public GetDistributionSiteTitleIdsByMasterTitleId() {
    	setLogger(logger);
    }

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {
		validateRequired(message, "MasterTitleId", "TrackingSiteExternalId");
         
        String masterTitleId = Util.getStringValueTrimmed(message, "MasterTitleId");
        String trackingSiteExternalId = Util.getStringValueTrimmed(message, "TrackingSiteExternalId");
        try {
            ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
            // Long.valueOf throws NumberFormatException for a non-numeric MasterTitleId, and the
            // catch below wraps it. An empty map yields two empty lists in an ack.
            Map<Integer, Long> siteTitles = siteManager.getDistributionSiteTitleIdsByMasterTitleIdForTrackingSite(Long.valueOf(masterTitleId), trackingSiteExternalId);
            
            List<String> siteTitleIds = new ArrayList<String>();
            List<String> siteIds = new ArrayList<String>();
            // Keys and values are read from the same entry, so the two lists always have equal
            // length and stay paired.
            Iterator<Map.Entry<Integer, Long>> it = siteTitles.entrySet().iterator(); 
            while (it.hasNext()) {
                Map.Entry<Integer, Long> e = it.next();
                siteTitleIds.add(e.getKey().toString());
                siteIds.add(e.getValue().toString());
            }
            
            response.setType(WorkflowMessage.MessageType.ack);
            response.putValue("SiteTitleIds", siteTitleIds);
            response.putValue("SiteIds", siteIds);
        } catch (Exception e) {
            String msg = "Failed to obtain distribution site titles for master title id " + 
                    	masterTitleId + ", tracking site with external id: " + trackingSiteExternalId + ", error: " + e.getMessage(); 
            throw new RuntimeException(msg, e);
        }
        return response;
	}
}
