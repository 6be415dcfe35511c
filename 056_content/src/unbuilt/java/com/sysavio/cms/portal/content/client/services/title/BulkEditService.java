/*
 * Bulk edit action that makes no server call. execute succeeds with a BulkEditResult when at least
 * one title ID is given and fails with a localized selection error otherwise. isSelected always
 * returns false, so view input never enables it, and gotoResultPage only shows a browser alert.
 */
package com.sysavio.cms.portal.content.client.services.title;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.List;

/**
 * Bulk Edit Service - Does nothing yet.
 */
public class BulkEditService implements ITitleService {
	private ContentConstants displayConstants = (ContentConstants) GWT.create(ContentConstants.class);
	
	@Override
	public boolean isSelected(ViewInput inputData) {
		return false;
	}

	@Override
	public void execute(List<Long> ids, String serviceParameter,
			IActionInput inputData, AsyncCallback<IOperationResult> callback) {
		// The ID list must be non-null; an empty list leads to the failure branch.
		if (ids.size() > 0) {
			// Some titles are selected, return a placeholder result.
			callback.onSuccess(new BulkEditResult());
		} else {
			callback.onFailure(new RuntimeException(displayConstants.bulkdEditServiceTileSelectionError()));
		}
		
	}

	@Override
	public String getDescription() {
		return displayConstants.bulkEditServiceDescription();
	}

	@Override
	public String getName() {
		return displayConstants.bulkEditServiceName();
	}

	public void gotoResultPage(IOperationResult result, IView sourceView) {
		// Shows a blocking browser alert and does not navigate or refresh the source view.
		Window.alert("To be implemented");
	}

	@Override
	public void getServiceParameters(NeptuneAsyncCallback<List<String>> callback) {
		// No parameters are needed, so the callback receives null rather than an empty list.
		callback.onSuccess(null);
	}

	@Override
	public boolean getConfirmation() {
		// Returning false means execute runs without a confirmation prompt.
		return false;
	}

}
