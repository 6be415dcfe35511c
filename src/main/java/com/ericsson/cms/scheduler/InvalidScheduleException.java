package com.ericsson.cms.scheduler;

import java.util.Map;

/**
 * A schedule rule that gives no valid schedule; the reasons are keyed by error code.
 */
public class InvalidScheduleException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> reasons;

    public InvalidScheduleException(Map<String, String> reasons) {
        super(String.valueOf(reasons));
        this.reasons = reasons;
    }

    public Map<String, String> getReasons() {
        return reasons;
    }
}
