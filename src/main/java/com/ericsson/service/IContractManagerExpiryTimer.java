/*
 * A setter and getter pair for the timer's ScheduleRule: createUpdateTimer takes one and
 * getTimerSchedule returns one.
 */
package com.ericsson.service;

import com.ericsson.cms.scheduler.entities.ScheduleRule;
import javax.ejb.Local;

/**
 * Local view of EmailNotificationManager.
 */
@Local
public interface IContractManagerExpiryTimer {

    public void createUpdateTimer(final ScheduleRule scheduleRule);

    public ScheduleRule getTimerSchedule();

}
