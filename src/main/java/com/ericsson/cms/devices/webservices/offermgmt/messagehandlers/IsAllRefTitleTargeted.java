package com.ericsson.cms.devices.webservices.offermgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.offermgmt.OffersUtility;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.util.CollectionUtils;

/**
 * This handler is to check if all the referenced titles in an offer are targeted by a site.
 */

public class IsAllRefTitleTargeted extends AbstractMessageHandler {

	/** The Constant OFFER_TITLE_ID. */
	private static final String OFFER_TITLE_ID = "offerTitleId";

	/** The Constant SITE_ID. */
	private static final String SITE_ID = "siteId";

	/** The Constant RESULT. */
	private static final String RESULT = "isAllRefTitleTargeted";

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		// Check if input parameters exists or positive
		OffersUtility.validateIfNullOrBlank(message, OFFER_TITLE_ID);
		// The blank check must come first, because validateIfNegative unboxes the value and would
		// fail on a missing one.
		OffersUtility.validateIfNegative(message, OFFER_TITLE_ID);

		OffersUtility.validateIfNullOrBlank(message, SITE_ID);
		OffersUtility.validateIfNegative(message, SITE_ID);

		Long offerTitleId = OffersUtility.getLongValue(message, OFFER_TITLE_ID);
		// The site ID is parsed as an Integer. A value that passed the long-based negative check
		// but is beyond the int range still throws NumberFormatException here.
		Integer siteId = Integer.valueOf(OffersUtility.getStringValueTrimmed(message, SITE_ID));

		ITitleManager offerService = OffersUtility.getTitleManager();
		ISiteTitleManager siteTitleService = OffersUtility.getSiteTitleManager();

		List<Long> refTitleIds = offerService.getReferencedTitleIdsFromOffer(offerTitleId);

		// initialize return message
		response = WorkflowMessageFactory.createAckMessage(message);

		// return true if the offer does not reference any title
		if (CollectionUtils.isEmpty(refTitleIds)) {
			// With no referenced titles, the check is vacuously true.
			response.putValue(RESULT, Boolean.TRUE);
		} else {
			// Duplicates are removed so the expected count matches distinct titles. For example,
			// [7, 7, 9] gives 2, which is compared with the targeted count. A null count never
			// equals it, so the result is false.
			Set<Long> refTitleIdSet = new HashSet<Long>(refTitleIds);
			// Get the count of unique titles targeted by site among all the referenced title ids.
			Long siteTitleCount = siteTitleService.getTargetedTitlesCount(refTitleIdSet, siteId);
			// return true if both counts are equal.
			response.putValue(RESULT, Boolean.valueOf(Long.valueOf(refTitleIdSet.size()).equals(siteTitleCount)));
		}
		return response;
	}

}
