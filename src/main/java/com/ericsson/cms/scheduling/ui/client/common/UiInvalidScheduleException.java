/*
 * Carries the scheduler's refusal of a schedule as a map of reasons, whose values SchedulerView
 * shows as form errors.
 */
package com.ericsson.cms.scheduling.ui.client.common;

import java.util.HashMap;
import java.util.Map;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * A schedule the scheduler refused; the reasons are keyed by error code.
 */
public class UiInvalidScheduleException extends NeptuneException {

    private static final long serialVersionUID = 1L;

    private HashMap<String, String> reasons = new HashMap<String, String>();

    public UiInvalidScheduleException() {
    }

    public UiInvalidScheduleException(Map<String, String> reasons) {
        // The message is the map's string form, which is "null" for a null map; a null map also
        // leaves reasons empty.
        super(String.valueOf(reasons));
        if (reasons != null) {
            this.reasons.putAll(reasons);
        }
    }

    public Map<String, String> getReasons() {
        return reasons;
    }
}
