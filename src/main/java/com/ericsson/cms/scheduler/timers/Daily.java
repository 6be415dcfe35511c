/*
 * Turns a daily rule into a repeating schedule with a one-day interval, starting on the rule's
 * start date, or today, at the time in parameter 4, with midnight used when that time is blank.
 */
package com.ericsson.cms.scheduler.timers;

import com.ericsson.cms.scheduler.ScheduleTime;
import com.ericsson.cms.scheduler.entities.ScheduleRule;

import java.util.Date;

public class Daily {
    /**
     * 86400000 ms is 24 × 60 × 60 × 1000, one day.
     */
    private static long INTERVAL = 86400000;
    private static String MIDNIGHT = "12:00 am";

    public static ScheduleTime getTime(ScheduleRule rule) {
        String time = rule.getParam(4).getValue();

        if (time == null || time.trim().length() == 0) {
            time = MIDNIGHT;
        }

        Date startDate = rule.getStartDate();
        java.util.Date now = new java.util.Date();
        if (startDate == null) {
            startDate = now;
        }

        Date jobStartDate = TimerHelper.getStartDateTime(startDate, time);

        // Only a rule without its own start date is moved ahead. With time 9:00 am and now 3:00
        // pm, today's 9:00 am has passed, so the first run becomes tomorrow at 9:00 am. An
        // explicit past start date is kept, and the TimeZoneHelper offset is subtracted when
        // nonzero.
        if (rule.getStartDate() == null) {
            if (jobStartDate.before(now)) // Set the start time for the next interval. i.e. add INTERVAL
            {
                long jobStartDateMillis = jobStartDate.getTime();
                jobStartDateMillis += INTERVAL;

                Date newJobStartDate = new Date(jobStartDateMillis);

                long timeOffset = TimeZoneHelper.getDLSTimeOffsetInDefaultTimeZone(jobStartDate, newJobStartDate);
                if (timeOffset != 0) {
                    newJobStartDate.setTime(jobStartDateMillis - timeOffset);
                }

                jobStartDate = newJobStartDate;
            }
        }

        return new ScheduleTime(jobStartDate, rule.getEndDate(), INTERVAL);
    }
}
