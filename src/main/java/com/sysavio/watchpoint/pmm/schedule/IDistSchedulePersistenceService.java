package com.sysavio.watchpoint.pmm.schedule;

import com.sysavio.watchpoint.pmm.assetlist.IAssetListPersistenceService;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;

/**
 * Stores pitch schedules and moves them through their statuses.
 */
public interface IDistSchedulePersistenceService extends IAssetListPersistenceService<DistributionSchedule>
{
    void changeStatus(Long scheduleId, ScheduleStatus newStatus);
}
