package com.ericsson.cms.scheduler;

import java.util.Date;

/**
 * When a job fires: once at the start date, or from the start date every repeat interval
 * (milliseconds) until the end date (none: for ever).
 */
public class ScheduleTime {

    private final Date startDate;
    private final Date endDate;
    private final long repeatInterval;

    /** A job that fires once. */
    public ScheduleTime(Date startDate) {
        this(startDate, null, 0L);
    }

    public ScheduleTime(Date startDate, Date endDate, long repeatInterval) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.repeatInterval = repeatInterval;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public boolean isPeriodic() {
        return repeatInterval > 0;
    }
}
