/*
 * Table cell view that shows a title's thumbnail. Each getWidget call builds a new
 * TitleThumbnailWidget for the stored title id with no asset id, wraps it in a container and
 * returns that container.
 */
package com.sysavio.cms.portal.content.client.title.view.thumbnail;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

public class ThumbnailView implements View<String> {
    private static final String STYLE_THUMBNAIL_IMAGE =
            "content-TitleListPanel-thumbnailImage";
    /**
     * Style name the table applies to this cell, returned by getStyleName.
     */
    private static final String RESULT_TABLE_THUMBNAIL = "result-Table-itemThumbnail";
    private long titleId;

    public ThumbnailView(long titleId) {
         this.titleId = titleId;
    }

    @Override
    public Widget getWidget() {
        SimpleContainer thumbnailHolder = new SimpleContainer();
        TitleThumbnailWidget thumbnailImage = new TitleThumbnailWidget();
        thumbnailImage.addStyleName(STYLE_THUMBNAIL_IMAGE);
        thumbnailImage.setInput(titleId, null);

        thumbnailHolder.setWidget(thumbnailImage);
        return thumbnailHolder;
    }

    @Override
    public String getStyleName() {
        return RESULT_TABLE_THUMBNAIL;
    }

    /**
     * Left empty: the widgets built by getWidget are not kept here.
     */
    public void release() {
    }
}
