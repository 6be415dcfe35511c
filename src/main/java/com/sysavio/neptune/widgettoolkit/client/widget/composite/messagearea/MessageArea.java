/*
 * Shows one message at a time in an HTML widget styled with an error or info dependent style; each
 * setter replaces the content and makes the area visible, and reset empties and hides it.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageListener;

/**
 * The line above a screen where it tells the user of an error or of a result. Empty, it takes no
 * room.
 */
public class MessageArea extends Composite implements IMessageListener {

    private static final String STYLE = "nwt-MessageArea";

    private final HTML message = new HTML();

    public MessageArea() {
        message.setStylePrimaryName(STYLE);
        initWidget(message);
        // Starts empty and hidden, so the area takes no room until a message is set.
        reset();
    }

    public void setErrorMessage(String text) {
        message.setText(text);
        show(true);
    }

    public void setErrorHTML(String html) {
        message.setHTML(html);
        show(true);
    }

    public void setInfoMessage(String text) {
        message.setText(text);
        show(false);
    }

    public void setInfoHTML(String html) {
        message.setHTML(html);
        show(false);
    }

    public void reset() {
        message.setText("");
        message.removeStyleDependentName("error");
        message.removeStyleDependentName("info");
        setVisible(false);
    }

    /**
     * Sets one dependent style and clears the other, so switching from error to info never leaves
     * both applied.
     */
    private void show(boolean error) {
        message.setStyleDependentName("error", error);
        message.setStyleDependentName("info", !error);
        setVisible(true);
    }
}
