/*
 * Exports title lists, identified by their keys, through the asynchronous title-list RPC service
 * and turns the export response into success or failure on the caller's callback. execute uses
 * only the keys and callback; the spec and action input are not sent. The response object itself
 * is passed on as the operation result, and gotoResultPage later refreshes the source view with
 * its message. Name and description come from the localized constants.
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

/**
 * This service provides title list export functions for use by the UI
 * 
 */
public class TitleListXportService implements ITitleListService {

    private TitleListConstants displayConstants = GWT.create(TitleListConstants.class);
    /**
     * GWT.create on the RPC interface yields the asynchronous proxy whose export call reaches the
     * server.
     */
    private ITitleListServiceAsync service = GWT.create(com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListService.class);

    /**
     * @see com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleListService#execute(List,
     *      String, IActionInput, AsyncCallback)
     */
    @Override
    public void execute(List<Long> keys, String spec, IActionInput data, final AsyncCallback<IOperationResult> callback) {
        service.export(keys, new NeptuneAsyncCallback<TitleListExportResponse>() {

            @Override
            public void onNeptuneFailure(Throwable ce) {
                callback.onFailure(ce);
            }

            @Override
            public void onNeptuneSuccess(TitleListExportResponse opResult) {
                // Any successful export counts as success even if others failed. Only when nothing
                // succeeded and something failed does the caller get a failure carrying the
                // response message. When both lists are empty, the result is success. For example,
                // three keys with one exported and two failed ends in onSuccess.
                if (!opResult.getSucessfulExportTitleList().isEmpty())
                    callback.onSuccess(opResult);
                else if (!opResult.getFailedExportTitleList().isEmpty()) {
                    callback.onFailure(new RuntimeException(opResult.getMessage()));
                } else
                    callback.onSuccess(opResult);
            }

        });
    }

    /**
     * @see com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleListService#getDescription()
     */
    @Override
    public String getDescription() {
        return displayConstants.titleListXportServiceDescription();
    }

    /**
     * @see com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleListService#getName()
     */
    @Override
    public String getName() {
        return displayConstants.titleListXportServiceName();
    }

    /**
     * This service has no parameters.
     * 
     * @see com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleListService#getServiceParameters(NeptuneAsyncCallback)
     */
    @Override
    public void getServiceParameters(NeptuneAsyncCallback<List<String>> callback) {
        // The callback is answered at once with null and no server call is made.
        callback.onSuccess(null);
    }

    /**
     * @see com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleListService#gotoResultPage(IOperationResult,
     *      IView)
     */
    @Override
    public void gotoResultPage(IOperationResult result, IView sourceView) {
        // The view is refreshed with the message carried by the export result.
        sourceView.refresh(result.getMessage());
    }

    /**
     * @see com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleListService#getConfirmation()
     */
    @Override
    public boolean getConfirmation() {
        return false;
    }

    /**
     * @see com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleListService#isSelected(ViewInput)
     */
    @Override
    public boolean isSelected(ViewInput inputData) {
        return false;
    }
}
