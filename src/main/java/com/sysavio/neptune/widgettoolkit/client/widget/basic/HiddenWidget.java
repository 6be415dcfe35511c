/*
 * Subclasses GWT Hidden; each constructor forwards the field name, and its value where given,
 * unchanged.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.Hidden;

/**
 * A hidden form field.
 */
public class HiddenWidget extends Hidden {

    public HiddenWidget(String name) {
        super(name);
    }

    public HiddenWidget(String name, String value) {
        super(name, value);
    }
}
