/*
 * Searches titles on distribution sites using the shared criteria plus site-only filters, and
 * returns the matching title ids with their count. The sites searched come from the request's
 * siteIds list or, when that list is absent, from every distribution site known to the site
 * manager.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class SearchSiteTitlesMessageDispatcher extends SearchBaseMessageDispatcher {
	
	@Override
	protected void validateRequest(WorkflowMessage message) throws MessageRuntimeException {
		// The request passes if any of the five top-level values is present. Otherwise the logged
		// failure falls through to the field1 requirement, which throws if field1 is incomplete.
		try {
			Util.validateAtLeastOneRequired(message,
					new String[] { CONTENT_CLASS_NAME_VALUE, TITLE_STATUS_VALUE,
							DISTRIBUTION_STATUS_VALUE, DISTRIBUTION_STATUS_UPDATE_TIME_VALUE, MASTER_TITLE_ID_VALUE });
		} catch (Exception e) {
			logger.error(e);
			validateField1ParamsRequired(message);
		}
	}

	@Override
	protected WorkflowMessage getResponseMessage(ExpNode searchFields, WorkflowMessage message) {
		// SITE adds the distribution-update-time and master-title-id filters and leaves out
		// processing status.
		ExpList rootNode = getTitleSearchCriteria(searchFields, message, FieldType.SITE);
		
		List<Integer> siteIds = new ArrayList<>();
		// siteIds is a comma-separated list of integers. "3,,7" yields [3, 7] because split drops
		// empty tokens, while a token such as " 7" or "x" makes Integer.valueOf throw
		// NumberFormatException outside the try below, so it is not wrapped.
		String siteIdsValue = getMessageParameter(message, SITE_IDS);
		if (StringUtils.isNotEmpty(siteIdsValue)) {
			
			siteIds.addAll(Arrays.asList(StringUtils.split(siteIdsValue, ","))
					.stream().map(Integer::valueOf)
					.collect(Collectors.toList()));
		}else{
			// With no siteIds given, every distribution site's id is used, and the raw Collection
			// cast lets those ids go into the Integer list.
			siteIds.addAll((Collection) siteManager.getAllDistributionSites().stream().map(Site::getId).collect(Collectors.toList()));
		}
		
		
		List<Long> titleIds = new ArrayList<>();

		try {
			// The search is restricted to the chosen site ids, treated as distribution sites.
			titleIds = service.getSiteTitleIdsfromES(rootNode, siteIds, SiteType.DISTRIBUTION_SITE);
		} catch (Exception e) {
			throw new MessageRuntimeException("Failed to search for titles: " + e.getMessage(), e);
		}

		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);
		// The reply has the same shape as the PMM search: comma-joined ids and their count.
		response.putValue(MATCHING_TITLE_IDS, StringUtils.join(titleIds, ','));
		response.putValue(MATCHING_TITLE_IDS_COUNT, titleIds.size());
		return response;
	}

}
