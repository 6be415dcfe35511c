/*
 * Computes the next run time for a rule that names a weekday, a week interval and a time of day,
 * read from rule params 1, 2 and 3. A missing or past start date is replaced by now. The start is
 * then advanced to the first date falling on the named weekday, and the result is handed to
 * EveryNWeeks.getTime.
 */
package com.sysavio.cms.services;

import com.ericsson.cms.scheduler.entities.ScheduleRule;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/** 
 * This class handles rules that have days and weeks attributes.
 */
public class OnDayEveryNWeeks {

	private static final Logger logger = Logger.getLogger(OnDayEveryNWeeks.class);
	
	public static String DATE_FORMAT = "EEE MMM dd HH:mm:ss z yyyy";

	public static ScheduleTime getTime(ScheduleRule rule){
		
		String day = rule.getParam(1).getValue();
		String numberOfWeeks = rule.getParam(2).getValue();
		String jobTime = rule.getParam(3).getValue();
		
		logger.debug("Initial job start date: " + rule.getStartDate());
		Date startDate = rule.getStartDate();
		Date now = new Date();
		
	    if(startDate == null || startDate.before(now)){
	    	startDate = now;
	    }
	    
		Date jobStartDate = getClosestDay(startDate, day);
		
		logger.debug("Setting job start date to: " + jobStartDate.toString());
		return EveryNWeeks.getTime(jobStartDate, jobTime, numberOfWeeks, rule);
	}
	
	/**
	 * Steps forward one day at a time until Calendar.DAY_OF_WEEK equals the enum ordinal plus one,
	 * keeping the time of day because only DATE changes; e.g. current day 3 and target 5 take two
	 * steps.
	 */
	private static Date getClosestDay(Date startDate, String day){
		Calendar c = Calendar.getInstance();
		c.setTime(startDate); 
		int monday = c.get(Calendar.DAY_OF_WEEK);
		int localEnumInt = Day.valueOf(day).ordinal() + 1;
		if(monday == localEnumInt){
			return startDate;
		}else{
			while(monday != localEnumInt){
				c.add(Calendar.DATE, 1);
				monday = c.get(Calendar.DAY_OF_WEEK);
			}
		}
		
		return c.getTime();
	}

}
