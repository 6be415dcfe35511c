package com.sysavio.cms.content_trafficking.schedule;

import java.util.List;

import javax.ejb.Local;

/**
 * Local ejb interface for managing schedules.
 */
@Local
public interface IScheduleManager {

    /**
     * @param scheduleId - the ID of the schedule
     * @param titleIds   - the list of title IDs to add
     */
    public void addTitlesToSchedule( long scheduleId, List<Long> titleIds );

}
