/*
 * Finds the first occurrence of a named weekday on or after the rule's start date, or today, then
 * hands it to EveryNWeeks with the week count and time of day from parameters 2 and 3.
 */
package com.ericsson.cms.scheduler.timers;

import com.ericsson.cms.scheduler.ScheduleTime;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduler.util.Day;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class OnDayEveryNWeeks {
    private final static Logger logger = Logger.getLogger(OnDayEveryNWeeks.class);
    
    public static String DATE_FORMAT = "EEE MMM dd HH:mm:ss z yyyy";

    private OnDayEveryNWeeks(){

    }

    public static ScheduleTime getTime(ScheduleRule rule) {
    	String day = rule.getParam(1).getValue();
    	String numberOfWeeks = rule.getParam(2).getValue();
    	String jobTime = rule.getParam(3).getValue();
    	
    	logger.debug("Initial job start date: " + rule.getStartDate());

    	java.util.Date now = new java.util.Date();
    	java.util.Date startDate = rule.getStartDate();
    	if (startDate == null) {
    	    startDate = now;
    	}
    	
    	Date jobStartDate = getClosestDay(startDate, day);
    	
    	logger.debug("Setting job start date to: " + jobStartDate.toString());

        // If the rule has no start date, today is the named weekday and the time has already
        // passed, EveryNWeeks moves the first run a full period, so with two weeks it lands
        // fourteen days out.
        return EveryNWeeks.getTime(jobStartDate, jobTime, numberOfWeeks, rule);
    }

    /**
     * Steps forward one day at a time until the Calendar weekday matches, so the result is at most
     * six days later and keeps startDate's time of day. An unknown day name throws
     * IllegalArgumentException from Day.valueOf.
     */
    private static Date getClosestDay(Date startDate, String day) {
    	Calendar c = Calendar.getInstance();
    	
    	c.setTime(startDate);
    	
    	int startDay = c.get(Calendar.DAY_OF_WEEK);
    	
    	// Calendar numbers weekdays from 1, hence ordinal plus one.
    	int d = Day.valueOf(day).ordinal() + 1;

    	if(startDay == d) {
    		return startDate;
    	}
    	
    	while(startDay != d) {
    		c.add(Calendar.DAY_OF_MONTH, 1);
    		startDay = c.get(Calendar.DAY_OF_WEEK);
    	}
    	
    	return c.getTime();
	}

}
