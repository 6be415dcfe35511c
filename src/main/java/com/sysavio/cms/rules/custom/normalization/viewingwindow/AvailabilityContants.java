/*
 * Holds the field paths the viewing-window rules look up under the title, the variable key "time"
 * read by the two time-setting rules, and the index list given to availability fields these rules
 * create.
 */
package com.sysavio.cms.rules.custom.normalization.viewingwindow;

import java.util.ArrayList;
import java.util.List;

public class AvailabilityContants {

    static final String TIME = "time";
    static final String LIC_WINDOW_START = "/tns:Fields/tns:Rights/tns:LicensingWindowStart";
    static final String LIC_WINDOW_END = "/tns:Fields/tns:Rights/tns:LicensingWindowEnd";
    static final String AVAIL_WINDOW_START = "/tns:Fields/tns:Rights/tns:AvailabilityWindowStart";
    static final String AVAIL_WINDOW_END = "/tns:Fields/tns:Rights/tns:AvailabilityWindowEnd";
    static final String DURATION = "/tns:Fields/tns:Duration/tns:Duration";
    static final String MAX_VIEW_LIMIT = "/tns:Fields/tns:Rights/tns:MaxViewingLimit";

    /**
     * Builds a new list [1, 1, 1] on each call, so every created field gets its own list.
     */
    public static List<Integer> getNewAvailWindowIndices() {
        List<Integer> availWindowIndices = new ArrayList<>();
        availWindowIndices.add(1);
        availWindowIndices.add(1);
        availWindowIndices.add(1);
        return availWindowIndices;
    }
}
