/*
 * Extends the library TextArea so a console text area can be created empty or with initial text.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.TextArea;

/**
 * A text area of the console.
 */
public class TextAreaWidget extends TextArea {

    public TextAreaWidget() {
        super();
    }

    public TextAreaWidget(String text) {
        super();
        setText(text);
    }
}
