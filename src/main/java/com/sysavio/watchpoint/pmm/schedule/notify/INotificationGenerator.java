package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.watchpoint.pmm.entities.Schedule;

/**
 * Works out the delays of one kind of schedule.
 */
public interface INotificationGenerator
{
    /**
     * @return the delays of the schedule, or null when there are none.
     */
    Notification getNotification(Schedule schedule);
}
