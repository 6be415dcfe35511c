package com.sysavio.watchpoint.pmm.job.callback;

import java.util.Date;
import java.util.Map;

/**
 * One step of a scheduled job's run; the data holds the job's settings (JobScheduleInfoConstants).
 */
public interface IJobCallback {

	void executeJob(Map<String, Object> data, Date jobExecutionDate);
}
