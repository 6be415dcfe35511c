package com.sysavio.watchpoint.pmm.job.callback;

import java.util.Date;
import java.util.Map;

/**
 * The end of a job chain: nothing more to do.
 */
public class NoOpCallback implements IJobCallback {

	public void executeJob(Map<String, Object> data, Date jobExecutionDate) {
	}
}
