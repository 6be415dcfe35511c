/*
 * Builds a schedule repeating every N hours or N minutes. Parameter 1 is N, parameter 2 the unit
 * name compared with TimeUnit HOURS or MINUTES, and parameter 3 the time of day for the first run.
 */
package com.ericsson.cms.scheduler.timers;

import com.ericsson.cms.scheduler.ScheduleTime;
import com.ericsson.cms.scheduler.entities.ScheduleRule;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class EveryNHourMins {
    private static long MSEC_IN_ONE_DAY = 24*60*60*1000;
    private static long MSEC_IN_ONE_HOUR = 60*60*1000;
    private static long MSEC_IN_ONE_MIN = 60*1000;
    private static final Logger logger = Logger.getLogger(EveryNHourMins.class);
    
    private EveryNHourMins() {

    }

    public static ScheduleTime getTime(ScheduleRule rule) {
        String numberOfHourMins = rule.getParam(1).getValue();
        String timeUnit = rule.getParam(2).getValue();
        String jobTime = rule.getParam(3).getValue();
        
        // Any unit other than "MINUTES" counts as hours. A null unit also counts as hours.
        Long tUnitMsec = MSEC_IN_ONE_HOUR;
        if(TimeUnit.HOURS.name().equals(timeUnit)) {
            tUnitMsec = MSEC_IN_ONE_HOUR;
        } else if(TimeUnit.MINUTES.name().equals(timeUnit)) {
            tUnitMsec = MSEC_IN_ONE_MIN;
        } 

        // The unit is resolved before N is checked; a null or zero N returns null, and a
        // non-numeric N throws NumberFormatException.
        if (numberOfHourMins == null) {
        	logger.error("Number of hours/mins not specified");
            return null;
        }
        
        if (Integer.parseInt(numberOfHourMins) == 0 ) {
        	logger.error("Number of hours/mins cannot be 0");
            return null;
        }
        
        Date startDate = rule.getStartDate();
        Date now = new Date(); 
        if (startDate == null)
        {
        	startDate = now;
        }

        Date jobStartDate = TimerHelper.getStartDateTime(startDate, jobTime);
        
        // With no rule start date and the time already past today, the first run is pushed a whole
        // day, not one period. A rule for every 15 minutes with time 9:00 am, checked at 3:00 pm,
        // starts tomorrow at 9:00 am rather than later today.
        if (rule.getStartDate() == null)
        {
	        if (jobStartDate.before(now)) 
	        {
	        	long jobStartDateMillis = jobStartDate.getTime();
	            jobStartDateMillis += MSEC_IN_ONE_DAY; 
	            
	            Date newJobStartDate = new Date(jobStartDateMillis);
	            
	            long timeOffset = TimeZoneHelper.getDLSTimeOffsetInDefaultTimeZone(jobStartDate,  newJobStartDate);
	            if(timeOffset != 0)
	            {
	            	newJobStartDate.setTime(jobStartDateMillis - timeOffset);
	            }

	            jobStartDate = newJobStartDate; 
			}
        }
        
        // 15 MINUTES gives 15 × 60000 = 900000 ms; 2 HOURS gives 2 × 3600000 = 7200000 ms.
        long periodicity = Long.parseLong(numberOfHourMins) * tUnitMsec;
        
        return new ScheduleTime(jobStartDate, rule.getEndDate(), periodicity); 
    }
}
