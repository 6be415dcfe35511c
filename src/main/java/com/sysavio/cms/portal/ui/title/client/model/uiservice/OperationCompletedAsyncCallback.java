package com.sysavio.cms.portal.ui.title.client.model.uiservice;

import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

/**
 * Async callback provide gotoResultPage response.
 *
 */
public class OperationCompletedAsyncCallback extends NeptuneAsyncCallback<IOperationResult> {

    // parent InputService
    private ITitleActionService service;

    // parent view
    private IView sourceView;

    /**
     * OperationCompletedAsyncCallback construction
     *
     * @param serviceImpl
     *            who run operation
     * @param parentView
     *            parent view for render result
     */
    public OperationCompletedAsyncCallback(final ITitleActionService serviceImpl, final IView parentView) {

        // Both references must be non-null by the time a response arrives, or the handlers below
        // throw. The setters can replace them before that.
        service = serviceImpl;
        sourceView = parentView;
    }

    public void onNeptuneFailure(final Throwable caught) {

        // On failure the view only reports the error. It is not cleaned up and no result page is
        // requested.
        sourceView.reportFailure(caught);
    }

    /**
     * The view is cleaned up first, such as a popup closed or a grid index reset, and only then is
     * the result page shown.
     */
    @Override
    public void onNeptuneSuccess(final IOperationResult result) {

        // cleanup before return result view
        sourceView.cleanup();
        // call gotoResultPage for return Results
        service.gotoResultPage(result, sourceView);
    }

    /**
     * Return parent UIInputService
     *
     * @return
     */
    public ITitleActionService getService() {

        return service;
    }

    public void setService(final ITitleActionService service) {

        this.service = service;
    }

    /**
     * Return parent View
     *
     * @return
     */
    public IView getParentView() {

        return sourceView;
    }

    public void setParentView(final IView parent) {

        this.sourceView = parent;
    }
}
