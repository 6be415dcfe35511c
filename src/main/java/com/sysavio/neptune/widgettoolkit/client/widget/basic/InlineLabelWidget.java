package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.InlineLabel;

/**
 * A text label that flows with the text around it.
 */
public class InlineLabelWidget extends InlineLabel {

    public InlineLabelWidget() {
        super();
    }

    public InlineLabelWidget(String text) {
        super(text);
    }
}
