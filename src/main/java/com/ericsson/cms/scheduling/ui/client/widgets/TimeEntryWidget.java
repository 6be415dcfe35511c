/*
 * Builds a time picker from three lists (hours 1 to 12 after a blank entry, minutes 00 to 59, then
 * am and pm) and converts between their selections and a "h:mm am" string. setTime parses a string
 * into the selections, getTime assembles them, and validate reports a message whenever getTime
 * yields null.
 */
package com.ericsson.cms.scheduling.ui.client.widgets;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingConstants;
import com.ericsson.cms.scheduling.ui.client.data.AmPm;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * Entry of a time of day as the scheduler stores it: "h:mm am" or "h:mm pm".
 */
public class TimeEntryWidget extends HorizontalContainer {

    private static final I18nSchedulingConstants constants = new I18nSchedulingConstants();

    private final ListBoxWidget<String> hourBox = new ListBoxWidget<String>();
    private final ListBoxWidget<String> minuteBox = new ListBoxWidget<String>();
    private final ListBoxWidget<AmPm> amPmBox = new ListBoxWidget<AmPm>();

    public TimeEntryWidget() {
        setVerticalAlignment(ALIGN_MIDDLE);
        // The blank first entry carries a null value, and reset selects it, so getTime returns
        // null until an hour is chosen.
        hourBox.addItem("", null);
        for (int h = 1; h <= 12; h++) {
            hourBox.addItem(String.valueOf(h), String.valueOf(h));
        }
        for (int m = 0; m < 60; m++) {
            // Pads to two digits, so 5 becomes "05" and matches the minute part of a time such as
            // "9:05 am".
            String minute = m < 10 ? "0" + m : String.valueOf(m);
            minuteBox.addItem(minute, minute);
        }
        amPmBox.addItem(constants.am(), AmPm.am);
        amPmBox.addItem(constants.pm(), AmPm.pm);
        add(hourBox);
        add(minuteBox);
        add(amPmBox);
        reset();
    }

    /** The time entered, or null when no hour is chosen. */
    public String getTime() {
        String hour = hourBox.getSelectedItem();
        if (hour == null) {
            return null;
        }
        // Uses the enum's name(), not the shown label, so hour "9", minute "05" and pm give "9:05
        // pm".
        return hour + ":" + minuteBox.getSelectedItem() + " " + amPmBox.getSelectedItem().name();
    }

    /** Shows a time "h:mm am|pm"; anything else clears the entry. */
    public void setTime(String time) {
        // Clearing first means a string rejected by the checks below leaves the entry empty rather
        // than keeping the previous time.
        reset();
        if (time == null) {
            return;
        }
        // Splits on any run of colons and spaces, so "9:05 pm" and " 9 : 05  PM" both give three
        // parts.
        String[] parts = time.trim().split("[: ]+");
        if (parts.length != 3) {
            return;
        }
        // parseInt drops leading zeros, so "09" selects the "9" entry.
        hourBox.setSelectedItem(String.valueOf(Integer.parseInt(parts[0])));
        minuteBox.setSelectedItem(parts[1]);
        // Lower-cased so "PM" maps to AmPm.pm.
        amPmBox.setSelectedItem(AmPm.valueOf(parts[2].toLowerCase()));
    }

    public void reset() {
        hourBox.setSelectedIndex(0);
        minuteBox.setSelectedIndex(0);
        amPmBox.setSelectedIndex(0);
    }

    /**
     * An empty list means the entry is valid; only a missing hour is reported.
     */
    public List<String> validate() {
        List<String> messages = new ArrayList<String>();
        if (getTime() == null) {
            messages.add(constants.timeRequiredFormat());
        }
        return messages;
    }

    public void setEnabled(boolean enabled) {
        hourBox.setEnabled(enabled);
        minuteBox.setEnabled(enabled);
        amPmBox.setEnabled(enabled);
    }
}
