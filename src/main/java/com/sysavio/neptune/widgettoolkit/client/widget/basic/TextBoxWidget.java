package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.TextBox;

/**
 * A one-line text box of the console.
 */
public class TextBoxWidget extends TextBox {

    public TextBoxWidget() {
        super();
    }

    public TextBoxWidget(String text) {
        super();
        setText(text);
    }
}
