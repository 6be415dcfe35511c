/*
 * Builds a one-time schedule from a date in parameter 1, formatted yyyy-MM-dd, and a time of day
 * in parameter 2.
 */
package com.ericsson.cms.scheduler.timers;

import com.ericsson.cms.scheduler.ScheduleTime;
import com.ericsson.cms.scheduler.entities.ScheduleRule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class OnDate {
    private final static Logger logger = Logger.getLogger(OnDate.class);
    private final static String JOB_RULE_DATE_FORMAT = "yyyy-MM-dd";
    
    private OnDate(){
        
    }

    public static ScheduleTime getTime(ScheduleRule rule) {
        String jobDate = rule.getParam(1).getValue();
        String jobTime = rule.getParam(2).getValue();
        if (jobDate == null) {
            logger.error("Job date not specified.");
            return null;
        }
        
        try {
            SimpleDateFormat sf = new SimpleDateFormat(JOB_RULE_DATE_FORMAT);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into the next year.
            sf.setLenient(false);
            
            Date jDate = sf.parse(jobDate);
            // A bad date returns null, but a bad time makes TimerHelper throw
            // InvalidScheduleException, which is not caught here. A past date is kept as given.
            Date jobStartDate = TimerHelper.getStartDateTime(jDate, jobTime);
            return new ScheduleTime(jobStartDate);
        } 
        catch (ParseException e) {
        	logger.error("Error while getting time: "+e.toString());
            return null;
        }
    }
}
