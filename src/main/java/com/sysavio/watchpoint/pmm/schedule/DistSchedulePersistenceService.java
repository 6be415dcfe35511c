/*
 * Stores distribution schedules through the generic asset list persistence base and adds
 * changeStatus on top of it.
 */
package com.sysavio.watchpoint.pmm.schedule;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.assetlist.AssetListPersistenceService;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;

/**
 * Stores pitch schedules and moves them through their statuses.
 */
public class DistSchedulePersistenceService extends AssetListPersistenceService<DistributionSchedule>
        implements IDistSchedulePersistenceService
{
    public DistSchedulePersistenceService()
    {
        super("Distribution Schedule Persistence Service");
    }

    @Transactional
    public void changeStatus(Long scheduleId, ScheduleStatus newStatus)
    {
        // An unknown id throws ScheduleRuntimeException; otherwise the new status is set and the
        // schedule saved through the base class.
        DistributionSchedule schedule = get(scheduleId);
        if (schedule == null)
        {
            throw new ScheduleRuntimeException("No pitch schedule with id " + scheduleId);
        }
        schedule.setStatus(newStatus);
        save(schedule);
    }
}
