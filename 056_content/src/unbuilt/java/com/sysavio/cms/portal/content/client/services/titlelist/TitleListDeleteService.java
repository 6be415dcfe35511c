/*
 * Implements a title-list service that deletes the given ids through the title-list RPC service
 * and reports success as a message listing those ids. execute passes any failure straight to the
 * caller's callback. On success it wraps a localized prefix plus the comma-separated ids in a
 * TitleListDeleteResult. gotoResultPage later hands that message to the source view's refresh.
 * getConfirmation and isSelected both return true unconditionally.
 */
package com.sysavio.cms.portal.content.client.services.titlelist;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.rpc.titlelist.ITitleListServiceAsync;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleListService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.List;

public class TitleListDeleteService implements ITitleListService {

	private ContentConstants displayConstants = GWT.create(ContentConstants.class);
	
	public void execute(final List<Long> ids, String serviceParameter, IActionInput input, final AsyncCallback<IOperationResult> callback) {
		ITitleListServiceAsync service = GWT.create(com.sysavio.cms.portal.content.client.rpc.titlelist.ITitleListService.class);
		// The RPC proxy is created on each call, and the callback runs asynchronously, so execute
		// returns before the deletion has finished.
		service.delete(ids, new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(Void result) {
				
				// Joins the ids with ", " and puts no separator before the first: ids [4, 9] give
				// "4, 9". An empty list gives "", which leaves the message as the prefix plus a
				// trailing space.
				StringBuilder sb = new StringBuilder();
				// Each Long is unboxed into a long here, so a null element in ids throws a
				// NullPointerException.
				for (long id : ids) {
					if (sb.length() > 0) sb.append(", ");
					sb.append(id);
				}
				
				callback.onSuccess(new TitleListDeleteResult(displayConstants.titleListDeleteSuccessMessage()+" "+sb.toString()));					
			}
		});

	}

	
	public String getDescription() {
		return displayConstants.titleListDeleteServiceDescription();
	}

	public String getName() {
		return displayConstants.titleListDeleteServiceName();
	}


	/**
	 * Expects the result built in execute, so the view is refreshed with the delete message.
	 */
	public void gotoResultPage(IOperationResult result, IView sourceView) {
		sourceView.refresh(result.getMessage());
		
	}


	@Override
	public void getServiceParameters(NeptuneAsyncCallback<List<String>> callback) {
		// Answers at once with null instead of a list of parameters.
		callback.onSuccess(null);
		
	}


	@Override
	public boolean getConfirmation() {
		return true;
	}


	@Override
	public boolean isSelected(ViewInput inputData) {
		return true;
	}

}
