/*
 * Builds a schedule repeating every N weeks from a start date already chosen by the caller,
 * combined with the time of day. The rule supplies only its own start date, used as a flag, and
 * its end date.
 */
package com.ericsson.cms.scheduler.timers;

import com.ericsson.cms.scheduler.ScheduleTime;
import com.ericsson.cms.scheduler.entities.ScheduleRule;

import java.util.Date;

import org.apache.log4j.Logger;

public class EveryNWeeks {
    private static int DAYS_IN_WEEK = 7;
    private static long MSEC_IN_ONE_DAY = 24*60*60*1000;
    private final static Logger logger = Logger.getLogger(EveryNWeeks.class);


    private EveryNWeeks(){

    }
      
        /**
         * A null or zero N returns null; a non-numeric N throws NumberFormatException.
         */
        public static ScheduleTime getTime(Date startDate, String jobTime, String numberOfWeeks, ScheduleRule scheduleRule){
        
        if (numberOfWeeks == null) {
        	
        	logger.error("NumberOfWeeks is not specified.");
        	
            return null;
        }

        if (Integer.parseInt(numberOfWeeks) == 0 ) {
        	
        	logger.error("NumberOfWeeks cannot be 0.");
        	
            return null;
        }
        
        Date jobStartDate = TimerHelper.getStartDateTime(startDate, jobTime);
        
        // Two weeks gives 14 days and 14 × 86400000 = 1209600000 ms; the int day count is widened
        // to long before the multiply.
        int numberOfDays = Integer.parseInt(numberOfWeeks) * DAYS_IN_WEEK;
        long periodicity = numberOfDays * MSEC_IN_ONE_DAY;
        
        // The test uses the rule's start date, not the startDate argument, so a past first run is
        // moved forward one full period only when the rule had no start date of its own.
        if (scheduleRule.getStartDate() == null)
        {
	        if (jobStartDate.before(new Date())) {
	            long jobStartDateMillis = jobStartDate.getTime();
	            jobStartDateMillis += periodicity; // move the start time forward by one period
	            
	            Date newJobStartDate = new Date(jobStartDateMillis);
	            
	            long timeOffset = TimeZoneHelper.getDLSTimeOffsetInDefaultTimeZone(jobStartDate,  newJobStartDate);
	            if(timeOffset != 0)
	            {
	            	newJobStartDate.setTime(jobStartDateMillis - timeOffset);
	            }

	            jobStartDate = newJobStartDate; 
	        }
        }
        
        return new ScheduleTime(jobStartDate, scheduleRule.getEndDate(), periodicity); 
    }
}
