package com.ericsson.cms.contractmgmt.client.tab;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Panel above a list that shows the errors of the last action, one line each; hidden while empty.
 */
public class ErrorPanel extends Composite {

    private static final String STYLE_NAME = "contract-ErrorPanel";

    private final VerticalPanel messages = new VerticalPanel();

    public ErrorPanel() {
        initWidget(messages);
        setStylePrimaryName(STYLE_NAME);
        setVisible(false);
    }

    /**
     * Replaces the shown lines by this message.
     */
    public void showMessage(String message) {
        clear();
        addMessage(message);
    }

    /**
     * Adds a line below the shown ones.
     */
    public void addMessage(String message) {
        Label line = new Label(message);
        line.addStyleName(STYLE_NAME + "-error");
        messages.add(line);
        setVisible(true);
    }

    /**
     * Removes every line and hides the panel.
     */
    public void clear() {
        messages.clear();
        setVisible(false);
    }
}
