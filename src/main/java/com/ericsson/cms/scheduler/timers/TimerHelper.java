/*
 * Combines the calendar day of a Date with a time string such as 9:30 pm into one Date in the
 * default time zone, using midnight when the time is blank.
 */
package com.ericsson.cms.scheduler.timers;

import com.ericsson.cms.scheduler.InvalidScheduleException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimerHelper {
    private static final String DEFAULT_TIME = "12:00 am";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd h:mm a");
    
    static {
        // Strict mode makes out-of-range input fail instead of rolling over.
        DATE_FORMAT.setLenient(false);
        DATE_TIME_FORMAT.setLenient(false);
    }
    
    private TimerHelper() {

    }

    /**
     * Synchronized because both SimpleDateFormat instances are shared static state and are not
     * thread-safe. A date on some day plus 9:30 pm gives that day at 21:30, while 13:00 pm fails
     * strict parsing.
     */
    public static synchronized Date getStartDateTime(Date date, String time) {
        if (time == null || time.trim().length() == 0) {
            time = DEFAULT_TIME;
        }

        String dateStr = DATE_FORMAT.format(date);
        String dateTimeStr = dateStr + " " + time;

        try {
            return DATE_TIME_FORMAT.parse(dateTimeStr);
        } 
        catch (ParseException e) {
            Map<String, String> reasons = new HashMap<String, String>();
            reasons.put("errInvalidSchedule", "Invalid schedule provided.");
            throw new InvalidScheduleException(reasons);
        }
    }
}
