package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.Image;

/**
 * An image of the console, by URL relative to the module.
 */
public class ImageWidget extends Image {

    public ImageWidget() {
        super();
    }

    public ImageWidget(String url) {
        super(url);
    }
}
