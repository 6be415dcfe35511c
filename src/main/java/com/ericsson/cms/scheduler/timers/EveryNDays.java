/*
 * Builds a schedule that repeats every N days, with N in rule parameter 1 and the time of day in
 * parameter 2, starting on the rule's start date or today.
 */
package com.ericsson.cms.scheduler.timers;

import com.ericsson.cms.scheduler.ScheduleTime;
import com.ericsson.cms.scheduler.entities.ScheduleRule;

import java.util.Date;

import org.apache.log4j.Logger;

public class EveryNDays {
    private static final long MSEC_IN_ONE_DAY = 24 * 60 * 60 * 1000;
    private static final Logger logger = Logger.getLogger(EveryNDays.class);

    private EveryNDays() {

    }

    public static ScheduleTime getTime(ScheduleRule rule) {
        String numberOfDays = rule.getParam(1).getValue();
        String jobTime = rule.getParam(2).getValue();

        // A missing or zero count gives null instead of a schedule; a non-numeric count throws
        // NumberFormatException from parseInt.
        if (numberOfDays == null) {
            logger.error("Number of days not specified");
            return null;
        }

        if (Integer.parseInt(numberOfDays) == 0) {
            logger.error("Number of days cannot be 0");
            return null;
        }

        Date startDate = rule.getStartDate();
        Date now = new Date();
        if (startDate == null) {
            startDate = now;
        }

        Date jobStartDate = TimerHelper.getStartDateTime(startDate, jobTime);

        // Without a rule start date, a time already past today moves the first run one day ahead,
        // not N days. With N=3, time 9:00 am and now 3:00 pm, the first run is tomorrow at 9:00 am
        // and later runs follow every three days.
        if (rule.getStartDate() == null) {
            if (jobStartDate.before(now)) {
                long jobStartDateMillis = jobStartDate.getTime();
                jobStartDateMillis += MSEC_IN_ONE_DAY;

                Date newJobStartDate = new Date(jobStartDateMillis);

                long timeOffset = TimeZoneHelper.getDLSTimeOffsetInDefaultTimeZone(jobStartDate, newJobStartDate);
                if (timeOffset != 0) {
                    newJobStartDate.setTime(jobStartDateMillis - timeOffset);
                }

                jobStartDate = newJobStartDate;
            }
        }

        // N=3 gives 3 × 86400000 = 259200000 ms.
        long periodicity = Long.parseLong(numberOfDays) * MSEC_IN_ONE_DAY;
        return new ScheduleTime(jobStartDate, rule.getEndDate(), periodicity);
    }
}
