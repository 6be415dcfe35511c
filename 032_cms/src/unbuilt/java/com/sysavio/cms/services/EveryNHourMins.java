package com.sysavio.cms.services;

import com.ericsson.cms.scheduler.entities.ScheduleRule;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

//Implements Every N (Hrs/Min)
public class EveryNHourMins 
{
		// Msec in one hour
		private static long MSEC_IN_ONE_HOUR = 1000L * 60 * 60;
		private static long MSEC_IN_ONE_MIN = 1000L * 60;
		
		private static final Logger logger = Logger.getLogger(EveryNHourMins.class);
	
		// Returns scheduled time for job run
		public static ScheduleTime getTime(ScheduleRule rule) 
		{
			
			// Parameter 1 is the count, parameter 2 the unit name and parameter 3 the time of day.
			String numberOfHourMins = rule.getParam(1).getValue();
			String timeUnit = rule.getParam(2).getValue();
			String jobTime = rule.getParam(3).getValue();
			
			// The unit must match TimeUnit's names exactly, "HOURS" or "MINUTES". Any other value
			// keeps hours, a null unit included.
			Long tUnitMsec  = MSEC_IN_ONE_HOUR;
			
			if (TimeUnit.HOURS.name().equals(timeUnit))
			{	
				tUnitMsec = MSEC_IN_ONE_HOUR;
			}
			else if (TimeUnit.MINUTES.name().equals(timeUnit))
			{
				tUnitMsec = MSEC_IN_ONE_MIN;
			}
			
			if (numberOfHourMins == null) 
			{
				logger.error("Number of hours/mins not specified");
				return null;
			}
			
			// A non-numeric count throws NumberFormatException instead of returning null.
			if (Integer.parseInt(numberOfHourMins) == 0) 
			{
				logger.error("Number of hours/mins cannot be 0");
				return null;	
			}
			
			Date startDate = rule.getStartDate();
			
			Date now = new Date();
			// If the start date is not specified or in the past, starting now 
			if (startDate == null || startDate.before(now)) 
			{
				startDate = now;
			}

			// If the date provided is in the past we need to schedule for the next hour minutes.
			Date jobStartDate = TimerHelper.getStartDateTime(startDate, jobTime);
			// The first run moves forward in steps of one unit, not N units, until it is no longer in the past.
			if (jobStartDate.before(now)) 
			{
				long jobStartDateMillis = jobStartDate.getTime();
				while (jobStartDateMillis < now.getTime())
				{
					jobStartDateMillis += tUnitMsec;
				}
				Date newJobStartDate = new Date(jobStartDateMillis);
				long timeOffset = TimeZoneHelper.getDLSTimeOffsetInDefaultTimeZone(jobStartDate, newJobStartDate);
				if (timeOffset != 0) 
				{
					newJobStartDate.setTime(jobStartDateMillis - timeOffset);
				}

				jobStartDate = newJobStartDate;
			}
			
			// For example, "15" with MINUTES gives 15 * 60,000 = 900,000 ms.
			long periodicity = Long.parseLong(numberOfHourMins) * tUnitMsec;
			
			return new ScheduleTime(jobStartDate, rule.getEndDate(), periodicity);
		}
	

}
