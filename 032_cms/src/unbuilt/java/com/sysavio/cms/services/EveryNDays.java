package com.sysavio.cms.services;

import com.ericsson.cms.scheduler.entities.ScheduleRule;

import java.util.Date;

import org.apache.log4j.Logger;

//Implements Every N Days, schedule Job Run for every n days
public class EveryNDays 
{
	
	// Msec in one day
	private static long MSEC_IN_ONE_DAY = 1000L * 60 * 60 * 24;
	
	private static final Logger logger = Logger.getLogger(EveryNDays.class);

	// Returns scheduled time for job run
	public static ScheduleTime getTime(ScheduleRule rule) 
	{
		
		// Parameter 1 is the day count and parameter 2 the time of day.
		String numberOfDays = rule.getParam(1).getValue();
		String jobTime = rule.getParam(2).getValue();

		if (numberOfDays == null) 
		{
			logger.error("Number of days not specified");
			return null;
		}
		
		// A non-numeric count throws NumberFormatException here instead of returning null.
		if (Integer.parseInt(numberOfDays) == 0) 
		{
			logger.error("Number of days cannot be 0");
			return null;	
		}
		
		Date startDate = rule.getStartDate();
		
		Date now = new Date();
		// If the start date is not specified or in the past, starting now 
		if (startDate == null || startDate.before(now)) 
		{
			startDate = now;
		}

		// If the date provided is in the past we need to schedule for the next day.
		Date jobStartDate = TimerHelper.getStartDateTime(startDate, jobTime);
		// The first run moves forward a single day, not N days. Later runs follow the N-day
		// periodicity.
		if (jobStartDate.before(now)) 
		{
			long jobStartDateMillis = jobStartDate.getTime();
			jobStartDateMillis += MSEC_IN_ONE_DAY;
			Date newJobStartDate = new Date(jobStartDateMillis);
			long timeOffset = TimeZoneHelper.getDLSTimeOffsetInDefaultTimeZone(jobStartDate, newJobStartDate);
			if (timeOffset != 0) 
			{
				newJobStartDate.setTime(jobStartDateMillis - timeOffset);
			}

			jobStartDate = newJobStartDate;
		}
		
		// For example, "3" gives 3 * 86,400,000 = 259,200,000 ms.
		long periodicity = Long.parseLong(numberOfDays) * MSEC_IN_ONE_DAY;
		
		return new ScheduleTime(jobStartDate, rule.getEndDate(), periodicity);
	}
}
