/*
 * Holds one root container and swaps a single child into it: an empty panel, the content selector
 * or the title view, along with a shared busy indicator and error alerts. The selector and title
 * views are created lazily on first use and then reused, so each show call only feeds them new
 * data. The controller must be set before the first showSelectorView call, because the selector
 * receives it at construction.
 */
package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.cms.portal.content.client.ContentComponent;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassMetadata;
import com.sysavio.cms.portal.content.client.create.model.ContentCreateData;
import com.sysavio.cms.portal.content.client.create.model.TitleViewData;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler;

/**
 * View for creating content
 */
public class ContentCreateView extends Composite {

  private ContentCreateController controller;
  /**
   * Holds at most one child widget, and each show method replaces whatever was there before.
   */
  private final SimpleContainer rootContainer = new SimpleContainer();
  private SimplePanel emptyPanel;
  private ContentSelectorView selectorView;
  private TitleView titleView;
  private BusyIndicator busyIndicator;

  public ContentCreateView() {
    initWidget(rootContainer);
    busyIndicator = new BusyIndicator();
  }

  /**
   * Builds a fresh TitleViewInput from the data on every call, then sets it, refreshes and shows
   * the reused title view in that order.
   */
  public void showTitleView(TitleViewData data) {
    // title view is created on first use
    if (titleView == null) {
      createTitleView();
    }

    // get component with service
    NeptuneApplication application = NeptuneApplication.getApplication();
    ContentComponent component = application.getComponent(ContentComponent.class);
    long partnerId = data.getPartnerId();
    long contentClassId = data.getContentClassId();
    UIContentClassMetadata metadata = data.getContentClassMetadata();
    TitleViewInput viewInput = new TitleViewInput(partnerId, contentClassId, metadata);
    titleView.setInput(viewInput);
    titleView.refresh();
    rootContainer.setWidget(titleView);
  }

  private void createTitleView() {
    titleView = new TitleView();
    // Cancel leaves the create flow by moving history to the content search anchor.
    titleView.addViewCancelHandler(new ViewCancelHandler() {
      public void onCancel(ViewCancelEvent event) {
        History.newItem("Content.Search");
      }

    });
    titleView.addViewAnchorChangeHandler(new ViewAnchorChangeHandler() {
      public void onAnchorChange(ViewAnchorChangeEvent event) {
        // Anchor changes are only tracked for an existing title. For a new title, or while the
        // view has no input, they are ignored.
        if (titleView.getInput() != null && titleView.getInput().isExistingTitle()) {
          // for an existing title, update the anchor without firing a history event
          String anchor = "Content.Search"; // default history
          // With the event anchor "details" the result is "Content.Search.details". A null, empty
          // or blank anchor such as "  " leaves just "Content.Search".
          if (event.getAnchor() != null && event.getAnchor().trim().length() > 0) {
            anchor = anchor + "." + event.getAnchor();
          }
          History.newItem(anchor, false);
        }
      }
    });
  }

  public void showSelectorView(ContentCreateData data) {
    // The selector is built once with the controller held at that moment, so a later setController
    // call does not reach an existing selector.
    if (selectorView == null) {
      selectorView = new ContentSelectorView(controller);
    }
    selectorView.refresh(data);
    rootContainer.setWidget(selectorView);
  }

  public ContentCreateController getController() {
    return controller;
  }

  /**
   * Must run before the first showSelectorView call, or the selector is built with a null
   * controller and its Next button does nothing.
   */
  public void setController(ContentCreateController controller) {
    this.controller = controller;
  }

  public void showBusyIndicator() {
    busyIndicator.center();
  }

  public void hideBusyindicator() {
    busyIndicator.hide();
  }

  public void showEmptyView() {
    rootContainer.setWidget(emptyPanel);
  }

  /**
   * Errors appear as a blocking browser alert with an "Error: " prefix.
   */
  public void showError(String error) {
    Window.alert("Error: " + error);
  }
}
