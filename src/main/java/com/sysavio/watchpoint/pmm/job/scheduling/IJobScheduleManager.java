package com.sysavio.watchpoint.pmm.job.scheduling;

import com.sysavio.workflow.core.service.Service;

/**
 * Runs the scheduled jobs.
 */
public interface IJobScheduleManager extends Service {
}
