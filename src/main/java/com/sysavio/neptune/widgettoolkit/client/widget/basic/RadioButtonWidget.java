package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.RadioButton;

/**
 * A radio button of a named group.
 */
public class RadioButtonWidget extends RadioButton {

    public RadioButtonWidget(String group, String label) {
        super(group, label);
    }
}
