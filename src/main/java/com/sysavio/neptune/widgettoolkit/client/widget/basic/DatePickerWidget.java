package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.datepicker.client.DatePicker;

/**
 * A calendar to pick a date from.
 */
public class DatePickerWidget extends DatePicker {

    public DatePickerWidget() {
        super();
    }
}
