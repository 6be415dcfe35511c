package com.sysavio.watchpoint.pmm.schedule;

import com.sysavio.watchpoint.pmm.assetlist.IAssetListPersistenceService;
import com.sysavio.watchpoint.pmm.entities.Schedule;

/**
 * Stores planners and pitch schedules.
 */
public interface ISchedulePersistenceService extends IAssetListPersistenceService<Schedule>
{
}
