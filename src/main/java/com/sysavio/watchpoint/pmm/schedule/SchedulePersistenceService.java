/*
 * Persistence service for Schedule entities; all storage behaviour comes from the generic
 * asset-list base class, which receives only the service name here.
 */
package com.sysavio.watchpoint.pmm.schedule;

import com.sysavio.watchpoint.pmm.assetlist.AssetListPersistenceService;
import com.sysavio.watchpoint.pmm.entities.Schedule;

/**
 * Stores planners and pitch schedules.
 */
public class SchedulePersistenceService extends AssetListPersistenceService<Schedule> implements ISchedulePersistenceService
{
    public SchedulePersistenceService()
    {
        super("Schedule Persistence Service");
    }
}
