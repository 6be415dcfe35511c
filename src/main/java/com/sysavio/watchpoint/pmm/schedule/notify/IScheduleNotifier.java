package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;

/**
 * Interface definition for a system service that can generate and store dashboard notifications
 * for a {@link com.sysavio.watchpoint.pmm.entities.Schedule}.
 *
 */
public interface IScheduleNotifier extends Service{

    /**
     * Gets the {@link Notification} for the input Schedule.
     *
     * @param pitchSchedule     ; The PitchSchedule to operate on. <code>null</code> will return a
     *                          <code>null</code>.
     * @return ; the latest {@link Notification} for the input PitchSchedule;
     * <code>null</code> if no Notification could be generated for the PitchSchedule or if
     * <code>null</code> was passed as the Schedule.
     */
    Notification getNotification( Schedule pitchSchedule );

    /**
     * Gets the current list of Notifications that are pending on the system.
     * @return  ; an unsorted collection of the current Notifications in the system; possibly empty,
     * but never <code>null</code>.
     */
    Collection<Notification> getCurrentNotifications( );

    Collection<Notification> getCurrentNotificationsForCurrentUser( );

}
