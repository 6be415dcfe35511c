/*
 * Builds Quartz cron triggers bound to a named job. The CronTrigger constructor parses the
 * expression and throws ParseException on invalid syntax.
 */
package com.ericsson.neptune.quartz.scheduler;

import java.text.ParseException;

import org.quartz.CronTrigger;

public class TriggerFactory {

    public CronTrigger getCronTrigger(String triggerName,String triggerGroupName, String jobName, String jobGroupName, String cronExpression) throws ParseException {
        return new CronTrigger(triggerName, triggerGroupName, jobName, jobGroupName, cronExpression);
    }
}
