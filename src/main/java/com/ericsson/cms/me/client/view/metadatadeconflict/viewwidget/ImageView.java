/*
 * Wraps one GWT widget built once in the constructor; the view sets no style name of its own and
 * holds nothing to free on release.
 */
package com.ericsson.cms.me.client.view.metadatadeconflict.viewwidget;

import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

/**
 * A table cell showing the image at the URL (empty without one).
 */
public class ImageView implements View<String> {

    private final Widget widget;

    public ImageView(String url) {
        // A null or empty URL gives an empty Label, so no Image is ever created with a blank
        // source.
        widget = url == null || url.isEmpty() ? new Label() : new Image(url);
    }

    @Override
    public Widget getWidget() {
        return widget;
    }

    @Override
    public String getStyleName() {
        return null;
    }

    @Override
    public void release() {
    }
}
