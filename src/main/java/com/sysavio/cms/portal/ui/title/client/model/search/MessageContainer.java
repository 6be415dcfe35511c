package com.sysavio.cms.portal.ui.title.client.model.search;

import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * A box of messages shown to the user, errors in red.
 */
public class MessageContainer extends VerticalContainer {

    /**
     * @param clear whether the messages shown so far are removed first
     */
    public void addErrorMessage(String message, boolean clear) {
        add(message, "red-txt", clear);
    }

    /**
     * @param clear whether the messages shown so far are removed first
     */
    public void addMessage(String message, boolean clear) {
        add(message, "message-txt", clear);
    }

    private void add(String message, String style, boolean clear) {
        if (clear) {
            clear();
        }
        LabelWidget label = new LabelWidget(message);
        label.addStyleName(style);
        add(label);
    }
}
