package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.datepicker.client.DateBox;

/**
 * A text box with a date picker.
 */
public class DateBoxWidget extends DateBox {

    public DateBoxWidget() {
        super();
    }
}
