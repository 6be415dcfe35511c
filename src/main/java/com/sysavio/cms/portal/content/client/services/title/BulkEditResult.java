/*
 * Result of the bulk edit service; getMessage returns one fixed sentence whatever the input.
 */
package com.sysavio.cms.portal.content.client.services.title;

import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;

public class BulkEditResult implements IOperationResult{

	@Override
	public String getMessage() {
		return "Will implement this feature someday.";
	}

}
