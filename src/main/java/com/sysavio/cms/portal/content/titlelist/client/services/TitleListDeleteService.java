/*
 * Deletes the selected lists through the RPC service and, once the call succeeds, builds a message
 * naming the deleted ids. gotoResultPage shows that message by refreshing the source view.
 */
package com.sysavio.cms.portal.content.titlelist.client.services;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.titlelist.client.i18n.TitleListConstants;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListServiceAsync;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleListService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.List;
import java.util.Map;

/**
 * Delete action of the title lists table: deletes the selected title lists, after the user
 * confirms, and reports their ids.
 */
public class TitleListDeleteService implements ITitleListService {

	private TitleListConstants displayConstants = GWT.create(TitleListConstants.class);

	/** the RPC interface is named in full: the imported ITitleListService is the action interface */
	private ITitleListServiceAsync service = GWT.create(com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListService.class);

	/**
	 * ids is final so that the success callback can list it. The message is built only after the
	 * server reports success.
	 */
	public void execute(final List<Long> ids, String serviceParameter, IActionInput input, final AsyncCallback<IOperationResult> callback) {
		service.delete(ids, new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(Void result) {
				StringBuilder sb = new StringBuilder();
				// Joins the ids with ", ": ids 3 and 4 give "<delete message> 3, 4". With no ids,
				// only the message and a trailing space remain.
				for (long id : ids) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append(id);
				}
				// The message travels in a RunTemplateResult, whose getMessage gotoResultPage
				// passes to the view's refresh.
				callback.onSuccess(new RunTemplateResult(displayConstants.titleListDeleteSuccessMessage() + " " + sb));
			}
		});
	}

	public String getDescription() {
		return displayConstants.titleListDeleteServiceDescription();
	}

	public String getName() {
		return displayConstants.titleListDeleteServiceName();
	}

	public void gotoResultPage(IOperationResult result, IView sourceView) {
		// Keeps the user on the table, refreshed with the message.
		sourceView.refresh(result.getMessage());
	}

	/** takes no parameters */
	public void getServiceParameters(IActionInput input, NeptuneAsyncCallback<List<String>> callback) {
		// Delivers null at once, with no RPC call.
		callback.onSuccess(null);
	}

	public Map<String, String> getServiceActionParameters() {
		return null;
	}

	/** the user always confirms a delete */
	public boolean getConfirmation() {
		return true;
	}

	public boolean isSelected(ViewInput inputData) {
		return true;
	}

	public boolean needTitlesTobeSelected() {
		return true;
	}
}
