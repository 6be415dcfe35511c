package com.sysavio.watchpoint.pmm.schedule;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * A rights manager that checks a title against a whole schedule rather than its date alone.
 */
public interface IScheduleValidator
{
    /**
     * @return true when the title's rights cover the schedule.
     * @throws ScheduleRuntimeException naming why the title may not go on the schedule.
     */
    boolean isLicensed(Title title, Schedule schedule);
}
