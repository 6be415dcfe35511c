package com.sysavio.watchpoint.pmm.job.scheduling;

import org.apache.log4j.Logger;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Runs the scheduled jobs with Quartz (its settings from quartz.properties on the class path) and
 * replays the misfired runs through MissedTriggerListener.
 */
public class QuartzScheduleManager implements IJobScheduleManager {

	public static final String JOB_GROUP_NAME = "PMM Jobs";

	private static final Logger logger = Logger.getLogger(QuartzScheduleManager.class);

	private static final QuartzScheduleManager instance = new QuartzScheduleManager();

	private Scheduler scheduler;

	private QuartzScheduleManager() {
	}

	public static IJobScheduleManager getInstance() {
		return instance;
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	public String getServiceName() {
		return "Job Schedule Manager";
	}

	public synchronized void start() {
		try {
			if (scheduler == null) {
				scheduler = StdSchedulerFactory.getDefaultScheduler();
				scheduler.addGlobalTriggerListener(new MissedTriggerListener());
			}
			scheduler.start();
			logger.info("Job scheduler started");
		} catch (SchedulerException e) {
			throw new IllegalStateException("Failed to start the job scheduler", e);
		}
	}

	public synchronized void stop() {
		if (scheduler == null) {
			return;
		}
		try {
			scheduler.shutdown(true);
		} catch (SchedulerException e) {
			logger.warn("Failed to stop the job scheduler", e);
		}
		scheduler = null;
	}
}
