package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PushButton;

/**
 * A button that shows an image or a text.
 */
public class PushButtonWidget extends PushButton {

    public PushButtonWidget(Image upImage) {
        super(upImage);
    }

    public PushButtonWidget(String upText) {
        super(upText);
    }
}
