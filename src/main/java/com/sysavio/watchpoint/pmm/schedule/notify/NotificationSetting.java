package com.sysavio.watchpoint.pmm.schedule.notify;

/**
 * Settings are created from XML notification settings.
 * A notification setting indicates given a notification type and offset, how much time
 * notifiers are given to get titles ready for a schedule, and when notifications should be raised.
 *
 */
class NotificationSetting {

    String status;
    /**
     * Days added to the schedule date to give the deadline. A negative value moves it earlier.
     */
    Integer offset;

    public NotificationSetting( String status, Integer offset ) {
        this.offset = offset;
        this.status = status;
    }
}
