/*
 * Lazy view that builds the content-create view and its controller when the widget is first
 * created, links the two to each other, and sends any anchor request to the controller's selector
 * view.
 */
package com.sysavio.cms.portal.content.client.tab.create;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.view.ContentCreateController;
import com.sysavio.cms.portal.content.client.title.view.ContentCreateView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;

public class ContentCreateLazyView extends LazyView{
    private ContentCreateView  view;
    private ContentCreateController controller;
    /**
     * The anchor value is ignored, and this relies on createWidget having run first, since
     * controller is null before then.
     */
    protected void setWidgetAnchor(String anchor) {
        controller.showSelectorView();

    }

    protected Widget createWidget() {
        view = new ContentCreateView ();
        controller = new ContentCreateController(view);
        view.setController(controller);
        return view;
    }

    public String getAnchor() {
      return null;
    }

}
