package com.ericsson.cms.scheduler.timers;

import java.util.Date;
import java.util.TimeZone;

/**
 * Daylight-saving helpers for the timers, in the default time zone.
 */
public final class TimeZoneHelper {

    private TimeZoneHelper() {
    }

    /**
     * The change of the default time zone's offset from the first date to the second, in
     * milliseconds: 3600000 when summer time starts between them, -3600000 when it ends, else 0.
     */
    public static long getDLSTimeOffsetInDefaultTimeZone(Date from, Date to) {
        TimeZone zone = TimeZone.getDefault();
        return (long) zone.getOffset(to.getTime()) - zone.getOffset(from.getTime());
    }
}
