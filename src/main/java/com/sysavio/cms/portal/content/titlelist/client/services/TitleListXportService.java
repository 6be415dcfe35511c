/*
 * Plugs title list export into the generic ITitleListService action framework. execute forwards
 * the chosen list ids to the export RPC and turns its response into success or failure on the
 * caller's callback. The name and description come from localized constants and the action
 * parameters from a fixed shared map. Afterwards the source view is refreshed with the result
 * message. No confirmation, title selection or service parameters are requested.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TitleListXportService implements ITitleListService {
    // constants
    private TitleListConstants displayConstants = GWT.create(TitleListConstants.class);

    /**
     * The RPC interface shares its simple name with the implemented interface, so it is named here
     * in full.
     */
    private ITitleListServiceAsync service = GWT.create(com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListService.class);
    /**
     * Shared by all instances and returned by reference, so a caller that changes it changes it
     * for every instance.
     */
    private static final Map<String,String> _serviceActionParameters;

    static {
        _serviceActionParameters = new HashMap<String, String>();
        _serviceActionParameters.put("TITLE_TYPE", "MASTER");
        _serviceActionParameters.put("UPDATE_TYPE", "MULTIPLE");
    }

    public void execute(List<Long> listIds, String param, IActionInput input, final AsyncCallback<IOperationResult> callback) {
        service.export(listIds, new NeptuneAsyncCallback<TitleListExportResponse>() {
            // Transport and server failures pass straight through to the caller's callback.
            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(TitleListExportResponse result) {
                // Any successful export counts as success even if other lists failed: with 2
                // succeeded and 1 failed the caller gets onSuccess. Only when none succeeded and
                // at least one failed does the message become a RuntimeException, and with both
                // lists empty the result is also a success.
                if(!result.getSucessfulExportTitleList().isEmpty()) {
                    callback.onSuccess(result);
                } else if(!result.getFailedExportTitleList().isEmpty()) {
                    callback.onFailure(new RuntimeException(result.getMessage()));
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    public String getDescription() {
        return displayConstants.titleListXportServiceDescription();
    }

    public String getName() {
        return displayConstants.titleListXportServiceName();
    }

    public void getServiceParameters(IActionInput input, NeptuneAsyncCallback<List<String>> callback) {
        // Completes at once with null instead of a list.
        callback.onSuccess(null);
    }

    public Map<String, String> getServiceActionParameters() {
        return _serviceActionParameters;
    }

    public void gotoResultPage(IOperationResult result, IView sourceView) {
        // After an export, result is the TitleListExportResponse handed to onSuccess, and its
        // message is what the view shows on refresh.
        sourceView.refresh(result.getMessage());
    }

    public boolean getConfirmation() {
        return false;
    }
    
    public boolean isSelected(ViewInput input) {
        return false;
    }

	public boolean needTitlesTobeSelected() 
	{
		return false;
	}
}
