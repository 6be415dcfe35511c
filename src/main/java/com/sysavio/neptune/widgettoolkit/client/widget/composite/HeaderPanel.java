/*
 * Shows a screen's heading as a styled label wrapped in a composite; setLabel changes that label's
 * text in place, and getLabel returns the same label.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;

/**
 * The heading of a screen.
 */
public class HeaderPanel extends Composite {

    private final Label label;

    public HeaderPanel(String text) {
        label = new Label(text);
        label.setStylePrimaryName("nwt-HeaderPanel-label");
        initWidget(label);
        setStylePrimaryName("nwt-HeaderPanel");
    }

    public Label getLabel() {
        return label;
    }

    public void setLabel(String text) {
        label.setText(text);
    }
}
