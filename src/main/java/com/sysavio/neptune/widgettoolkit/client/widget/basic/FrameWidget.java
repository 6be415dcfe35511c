package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.Frame;

/**
 * An inline frame that shows a page by URL.
 */
public class FrameWidget extends Frame {

    public FrameWidget() {
        super();
    }

    public FrameWidget(String url) {
        super(url);
    }
}
