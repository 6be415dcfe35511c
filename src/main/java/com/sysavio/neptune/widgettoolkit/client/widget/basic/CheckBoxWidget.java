package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.CheckBox;

/**
 * A check box of the console.
 */
public class CheckBoxWidget extends CheckBox {

    public CheckBoxWidget() {
        super();
    }

    public CheckBoxWidget(String label) {
        super(label);
    }
}
