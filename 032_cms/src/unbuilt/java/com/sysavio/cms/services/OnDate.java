/*
 * Builds a one-off schedule time from a rule whose first parameter is a date in yyyy-MM-dd form
 * and whose second is a time of day.
 */
package com.sysavio.cms.services;

import com.ericsson.cms.scheduler.entities.ScheduleRule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

//Implements OnDate option
public class OnDate 
{
	private static final Logger logger = Logger.getLogger(OnDate.class);

	// Job Rule Date Format: yyyy-MM-dd
	private static final String JOB_RULE_DATE_FORMAT = "yyyy-MM-dd";

	public static ScheduleTime getTime(ScheduleRule rule) 
	{
		String jobDate = rule.getParam(1).getValue();
		String jobTime = rule.getParam(2).getValue();

		if (jobDate == null) 
		{
			logger.error("Job date not specified.");
			return null;
		}

		try 
		{
			SimpleDateFormat sf = new SimpleDateFormat(JOB_RULE_DATE_FORMAT);
			// With strict parsing, an impossible value such as a month of 13 fails instead of
			// rolling over, and the catch below then returns null.
			sf.setLenient(false);
			Date jDate = sf.parse(jobDate);
			Date jobStartDate = TimerHelper.getStartDateTime(jDate, jobTime);
			// No end date or period is passed, so the result describes a single run.
			return new ScheduleTime(jobStartDate);
		}
		catch (ParseException e) 
		{
			logger.error("Error while getting time: " + e.toString());
			return null;
		}
	}
}
