/*
 * Checks the two schedule timers by filling a ScheduleInfo as the console would, converting it
 * with ScheduleConvertor, and passing the resulting rule to the static getTime of OnDate or
 * EveryNDays. Start dates are compared as minute-precision strings, so seconds and milliseconds
 * never affect a result. A null ScheduleTime marks a schedule that cannot be built, an unparseable
 * time surfaces from getTime as InvalidScheduleException, and a badly formed start date is refused
 * earlier, by the conversion itself, with IllegalArgumentException.
 */
package com.ericsson.cms.scheduler.timers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;

import org.junit.Test;

import com.ericsson.cms.scheduler.InvalidScheduleException;
import com.ericsson.cms.scheduler.ScheduleTime;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleType;
import com.ericsson.cms.scheduling.ui.server.ScheduleConvertor;

/**
 * The schedule rules behind SC1 and SC4: the console's ScheduleInfo becomes the scheduler's rule
 * (ScheduleConvertor), whose timer gives the first run and the period; impossible dates and times
 * give no schedule or InvalidScheduleException.
 */
public class ScheduleTimersTest {

    /**
     * Sets all five inputs every time, passing null or 0 for those a type does not use, so one
     * builder serves both schedule types.
     */
    private static ScheduleRule rule(ScheduleType type, String date, String time, int nDays, String start) {
        ScheduleInfo info = new ScheduleInfo();
        info.setScheduleType(type);
        info.setSpecificDate(date);
        info.setSpecificTime(time);
        info.setnDays(nDays);
        info.setStrStartDate(start);
        return new ScheduleConvertor().convertScheduleInfo(info);
    }

    /**
     * HH gives a 24-hour clock, so a 9:30 pm input must read 21:30; seconds are not formatted and
     * so cannot make a comparison fail.
     */
    private static String format(java.util.Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    @Test
    public void runsOnceOnTheGivenDateAndTime() {
        // The 12-hour time with pm must become 21:30 on the same day, and a one-off schedule must
        // not be periodic.
        ScheduleTime time = OnDate.getTime(rule(ScheduleType.ON_DATE, "2030-02-28", "9:30 pm", 0, null));
        assertEquals("2030-02-28 21:30", format(time.getStartDate()));
        assertFalse(time.isPeriodic());
        // A day that the month does not have yields null rather than an exception.
        assertNull(OnDate.getTime(rule(ScheduleType.ON_DATE, "2030-02-30", "9:30 pm", 0, null)));
    }

    @Test
    public void repeatsEveryNDaysFromTheStartDate() {
        ScheduleTime time = EveryNDays.getTime(rule(ScheduleType.EVERY_N_DAYS, null, "6:00 am", 3, "2030-01-01"));
        assertEquals("2030-01-01 06:00", format(time.getStartDate()));
        // Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000.
        assertEquals(3L * 24 * 60 * 60 * 1000, time.getRepeatInterval());
        // An interval of zero days with no start date yields null instead of a schedule.
        assertNull(EveryNDays.getTime(rule(ScheduleType.EVERY_N_DAYS, null, "6:00 am", 0, null)));
    }

    @Test
    public void refusesAnInvalidTimeOrStartDate() {
        try {
            OnDate.getTime(rule(ScheduleType.ON_DATE, "2030-02-28", "half past nine", 0, null));
            fail("an invalid time was scheduled");
        } catch (InvalidScheduleException expected) {
            // An unparseable time is reported under exactly one reason key.
            assertEquals("[errInvalidSchedule]", expected.getReasons().keySet().toString());
        }
        try {
            // A start date not in the dash-separated form fails during conversion, before any
            // timer is asked.
            rule(ScheduleType.EVERY_N_DAYS, null, "6:00 am", 1, "01/01/2030");
            fail("an invalid start date was converted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
