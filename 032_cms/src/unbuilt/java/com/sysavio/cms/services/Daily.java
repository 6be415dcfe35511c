package com.sysavio.cms.services;

import com.ericsson.cms.scheduler.entities.ScheduleRule;

import java.util.Date;

//Implements Daily option
public class Daily 
{
	// Milliseconds per day
	private static long INTERVAL = 1000L * 60 * 60 * 24;
	
	//Default value for job run time to run from midnight
	private static String MIDNIGHT = "12:00 am";

	//Gets the scheduled time 
	public static ScheduleTime getTime(ScheduleRule rule) 
	{
		// Parameter 4 holds the time of day. A null or blank value falls back to midnight.
		String time = rule.getParam(4).getValue();
		if (time == null || time.trim().length() == 0) 
		{
			// Default value
			time = MIDNIGHT;
		}
			
		Date startDate = rule.getStartDate();
		
		Date now = new Date();
		// Starting now if the start date is not specified or in the past.
		if (startDate == null || startDate.before(now)) 
		{
			startDate = now;
		}

		// If the date provided is in the past we need to schedule for the next 
		//day.
		Date jobStartDate = TimerHelper.getStartDateTime(startDate, time);
		// If today's slot has already passed, the first run moves one day ahead. When
		// TimeZoneHelper reports a non-zero offset between the two dates, it is subtracted.
		if (jobStartDate.before(now)) 
		{
			long jobStartDateMillis = jobStartDate.getTime();
			jobStartDateMillis += INTERVAL;
			Date newJobStartDate = new Date(jobStartDateMillis);
			long timeOffset = TimeZoneHelper.getDLSTimeOffsetInDefaultTimeZone(
																					jobStartDate,
																					newJobStartDate);
			if (timeOffset != 0) 
			{
				newJobStartDate.setTime(jobStartDateMillis - timeOffset);
			}

			jobStartDate = newJobStartDate;
		}
		
		// The repeat interval is always 24 hours: 86,400,000 ms.
		return new ScheduleTime(jobStartDate, rule.getEndDate(), INTERVAL);
	}
}
