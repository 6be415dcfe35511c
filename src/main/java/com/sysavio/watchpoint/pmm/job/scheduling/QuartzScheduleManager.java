package com.sysavio.watchpoint.pmm.job.scheduling;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.RuleParameterDataType;
import com.sysavio.watchpoint.pmm.entities.RuleTypeParameter;
import com.sysavio.watchpoint.pmm.job.callback.DefaultCallback;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Runs the scheduled jobs with Quartz (its settings from quartz.properties on the class path) and
 * replays the misfired runs through MissedTriggerListener. The stored jobs are scheduled once it
 * runs: each runs once a day, from the start of the day, as a DefaultCallback in JOB_GROUP_NAME
 * with the job's settings as its data (JobScheduleInfoConstants); today's run, already missed,
 * is then replayed by MissedTriggerListener.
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

	/** Schedules every stored job (JobSchedulerActivator, once the scheduler runs). */
	public synchronized void scheduleStoredJobs() throws SchedulerException {
		for (Job job : getStoredJobs()) {
			schedule(job);
		}
	}

	@SuppressWarnings("unchecked")
	@Transactional
	private List<Job> getStoredJobs() {
		List<Job> jobs = HibernateContext.getContext().getCurrentSession().createQuery("from Job").list();
		for (Job job : jobs) {
			job.getParameters().size();
			job.getRuleParameters().size();
			if (job.getRuleType() != null) {
				job.getRuleType().getParams().size();
			}
		}
		return jobs;
	}

	/** Schedules the job (by its id) to run daily from the start of today. */
	void schedule(Job job) throws SchedulerException {
		JobDetail detail = new JobDetail(String.valueOf(job.getId()), JOB_GROUP_NAME, DefaultCallback.class);
		JobDataMap data = detail.getJobDataMap();
		data.put(JobScheduleInfoConstants.CONTEXTID, job.getOwnerId());
		data.put(JobScheduleInfoConstants.JOB_NAME, job.getName());
		data.put(JobScheduleInfoConstants.JOB_SELECTED_TEMPLATE_NAME, job.getTemplateName());
		data.put(JobScheduleInfoConstants.JOB_PRIORITY, job.getPriority());
		data.put(JobScheduleInfoConstants.JOB_PARAMETERS, new ArrayList<JobParameter>(job.getParameters()));
		data.put(JobScheduleInfoConstants.JOB_RULE_PARAMETERS, new ArrayList<RuleParameter>(job.getRuleParameters()));
		boolean associatedWithTitles = false;
		if (job.getRuleType() != null) {
			data.put(JobScheduleInfoConstants.JOB_RULE_NAME, job.getRuleType().getName());
			// A rule with a reference to a title property selects the titles of each run.
			for (RuleTypeParameter parameter : job.getRuleType().getParams()) {
				associatedWithTitles |= parameter.getType() == RuleParameterDataType.PARAMETERREF;
			}
		}
		data.put(JobScheduleInfoConstants.JOB_IS_ASSOCIATED_WITH_TITLES, associatedWithTitles);

		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		SimpleTrigger trigger = new SimpleTrigger(detail.getName(), JOB_GROUP_NAME, today.getTime(), null,
				SimpleTrigger.REPEAT_INDEFINITELY, 24L * 60 * 60 * 1000);
		scheduler.scheduleJob(detail, trigger);
		logger.info("Scheduled job[" + job.getName() + "] daily from " + today.getTime());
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
