/*
 * Handles a title search over PMM title fields and returns the matching master title ids. A
 * request passes validation when any of the content-class, title-status, processing-status or
 * distribution-status values is present, or when the field1 triplet is complete.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SearchMessageDispatcher extends SearchBaseMessageDispatcher {

	@Override
	protected WorkflowMessage getResponseMessage(ExpNode searchFields, WorkflowMessage message) {
		// PMM_TITLE enables the processing-status filter in the shared criteria builder.
		ExpList rootNode = getTitleSearchCriteria(searchFields, message, FieldType.PMM_TITLE);
		
		List<Long> titleIds = new ArrayList<>();

		try {
			titleIds = service.getMasterTitleIdsFromES(rootNode);
		} catch (Exception e) {
			// Any search failure is rethrown as MessageRuntimeException, keeping the cause and its
			// message.
			throw new MessageRuntimeException("Failed to search for titles: " + e.getMessage(), e);
		}

		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);
		// Ids are joined with commas, so [12, 40] becomes "12,40" with a count of 2, and no match
		// gives an empty string and 0.
		response.putValue(MATCHING_TITLE_IDS, StringUtils.join(titleIds, ','));
		response.putValue(MATCHING_TITLE_IDS_COUNT, titleIds.size());
		return response;
	}

	@Override
	protected void validateRequest(WorkflowMessage message) {
		try {
			Util.validateAtLeastOneRequired(message,
					new String[] { CONTENT_CLASS_NAME_VALUE, TITLE_STATUS_VALUE,
							PROCESSING_STATUS_VALUE, DISTRIBUTION_STATUS_VALUE });
		} catch (Exception e) {
			// The first check's failure is only logged. The fallback check throws if the field1
			// parameters are incomplete.
			logger.error(e);
			validateField1ParamsRequired(message);
		}
	}

}
