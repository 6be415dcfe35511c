/*
 * Subclasses the GWT Button, passing each constructor's arguments straight to the matching Button
 * constructor and adding no state or behavior.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;

/**
 * A push button of the console.
 */
public class ButtonWidget extends Button {

    public ButtonWidget() {
        super();
    }

    public ButtonWidget(String text) {
        super(text);
    }

    public ButtonWidget(String text, ClickHandler handler) {
        super(text, handler);
    }
}
