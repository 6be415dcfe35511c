package com.ericsson.cms.contractmgmt.client.tab;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Panel above a list that shows the results of the last action, one line each; hidden while empty.
 */
public class SuccessPanel extends Composite {

    private static final String STYLE_NAME = "contract-SuccessPanel";

    private final VerticalPanel messages = new VerticalPanel();

    public SuccessPanel() {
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
        line.addStyleName(STYLE_NAME + "-success");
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
