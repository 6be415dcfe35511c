package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.ToggleButton;

/**
 * A button with an up and a down state, each with its own text.
 */
public class ToggleButtonWidget extends ToggleButton {

    public ToggleButtonWidget(String upText, String downText) {
        super(upText, downText);
    }
}
