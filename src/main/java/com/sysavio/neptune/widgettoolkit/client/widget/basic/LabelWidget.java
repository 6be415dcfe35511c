/*
 * Subclasses GWT Label; each constructor forwards its text, and the word-wrap flag where given, to
 * the matching Label constructor.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.Label;

/**
 * A text label of the console.
 */
public class LabelWidget extends Label {

    public LabelWidget() {
        super();
    }

    public LabelWidget(String text) {
        super(text);
    }

    public LabelWidget(String text, boolean wordWrap) {
        super(text, wordWrap);
    }
}
