/*
 * Loads content-creation data through the asynchronous create-view service and passes the results
 * into ContentCreateView. showSelectorView clears the view and loads the partner and class
 * choices, while showTitleView loads metadata for one chosen partner and content class. Each
 * request shows the busy indicator first, and both callbacks hide it again whether the call
 * succeeds or fails.
 */
package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassMetadata;
import com.sysavio.cms.portal.content.client.create.model.ContentCreateData;
import com.sysavio.cms.portal.content.client.create.model.TitleViewData;
import com.sysavio.cms.portal.content.client.create.service.IContentCreateViewService;
import com.sysavio.cms.portal.content.client.create.service.IContentCreateViewServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

public class ContentCreateController {

  private IContentCreateViewServiceAsync service;
  private ContentCreateView view;

  public ContentCreateController(ContentCreateView view) {
    // GWT.create builds the client-side async proxy for the service interface, so all calls below
    // return at once and answer through callbacks.
    this.service = (IContentCreateViewServiceAsync) GWT.create(IContentCreateViewService.class);
    this.view = view;
  }

  public void showSelectorView() {
    view.showEmptyView();
    view.showBusyIndicator();
    service.getContentCreateData(new NeptuneAsyncCallback<ContentCreateData>() {
      public void onNeptuneFailure(Throwable caught) {
        view.showError(caught.getMessage());
        view.hideBusyindicator();
      }

      @Override
      public void onNeptuneSuccess(final ContentCreateData data) {
        view.showSelectorView(data);
        view.hideBusyindicator();
      }
    });
  }

  public void showTitleView(final long partnerId, final long contentClassId) {
    view.showBusyIndicator();
    // The current view is not cleared here, so the selector stays on screen until the metadata
    // arrives or an error is shown.
    service.getContentClassMetadata(partnerId, contentClassId, new NeptuneAsyncCallback<UIContentClassMetadata>() {
      public void onNeptuneFailure(Throwable caught) {
        view.showError(caught.getMessage());
        view.hideBusyindicator();
      }

      @Override
      public void onNeptuneSuccess(UIContentClassMetadata ccMetaData) {
        // The service returns only the metadata, so the partner and class ids are taken from this
        // method's arguments and packed into TitleViewData next to it.
        TitleViewData tvData = new TitleViewData();
        tvData.setContentClassMetadata(ccMetaData);
        tvData.setContentClassId(contentClassId);
        tvData.setPartnerId(partnerId);
        view.showTitleView(tvData);
        view.hideBusyindicator();
      }
    });
    
  }
}
