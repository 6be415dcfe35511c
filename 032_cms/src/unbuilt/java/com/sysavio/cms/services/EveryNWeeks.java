/*
 * Computes the first run time and repeat period for a rule that recurs every N weeks. The caller
 * supplies the start date, time of day and week count, and only the end date is read from the
 * rule. Unlike the daily variants, the start date is used as given and is not first raised to now.
 */
package com.sysavio.cms.services;

import com.ericsson.cms.scheduler.entities.ScheduleRule;

import java.util.Date;

import org.apache.log4j.Logger;

// Implements Every n weeks option
public class EveryNWeeks 
{
	private static final Logger logger = Logger.getLogger(EveryNWeeks.class);

	// Days in week
	private static int DAYS_IN_WEEK = 7;	
	// Msec in one day
	private static long MSEC_IN_ONE_DAY = 1000L * 60 * 60 * 24;

	// Returns scheduled time
	public static ScheduleTime getTime(Date startDate,
			String jobTime,
			String numberOfWeeks,
			ScheduleRule scheduleRule) 
	{
		// A null or zero count yields null, and a non-numeric count throws NumberFormatException
		// from parseInt.
		if (numberOfWeeks == null) 
		{
			logger.error("NumberOfWeeks is not specified.");
			return null;
		}

		if (Integer.parseInt(numberOfWeeks) == 0) 
		{
			logger.error("NumberOfWeeks cannot be 0.");
			return null;
		}

		Date jobStartDate = TimerHelper.getStartDateTime(startDate, jobTime);

		int numberOfDays = Integer.parseInt(numberOfWeeks) * DAYS_IN_WEEK;
		// The int day count is widened to long before multiplying, so "2" weeks gives 14 days and
		// 14 × 86,400,000 = 1,209,600,000 ms.
		long periodicity = numberOfDays * MSEC_IN_ONE_DAY;

		// A first run already in the past moves forward by one whole period, once, less any
		// daylight-saving offset the helper reports between the two dates.
		if (jobStartDate.before(new Date())) 
		{
			long jobStartDateMillis = jobStartDate.getTime();
			jobStartDateMillis += periodicity;
			Date newJobStartDate = new Date(jobStartDateMillis);
			long timeOffset = TimeZoneHelper.getDLSTimeOffsetInDefaultTimeZone(jobStartDate,
																									newJobStartDate);
			if (timeOffset != 0) 
			{
				newJobStartDate.setTime(jobStartDateMillis - timeOffset);
			}

			jobStartDate = newJobStartDate;
		}

		return new ScheduleTime(jobStartDate,
												scheduleRule.getEndDate(),
												periodicity);
	}
}
