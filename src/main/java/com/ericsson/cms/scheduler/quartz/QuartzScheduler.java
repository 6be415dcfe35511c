/*
 * Runs as a startup singleton EJB that wraps one Quartz scheduler and lets callers schedule,
 * reschedule, delete, trigger immediately and preview jobs known only by a numeric job ID. Each
 * public operation except stop first asks the license manager. When unlicensed, the operation only
 * logs and returns, or returns an empty list for previews, and start never builds the scheduler.
 * start must run before the other operations: it creates the Quartz scheduler from an Oracle or
 * Postgres properties file and starts it one minute later on a background thread, and stop shuts
 * both down. Each job is stored under its decimal ID in group CMS with QuartzCallback as the job
 * class. A job carries one regular trigger plus an optional run-now trigger, each naming
 * MissedTriggerListener.
 */
package com.ericsson.cms.scheduler.quartz;

import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.IWOScheduler;
import com.ericsson.cms.scheduler.ScheduleTime;
import com.ericsson.cms.scheduler.authorization.ISchedulerLicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchWorkFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Implements a quartz com.ericsson.cms.scheduler.
 * We use the com.ericsson.cms.scheduler only for one-time, periodic and run-now jobs. Further the com.ericsson.cms.scheduler schedules jobs and retires them and does
 * not need any more info than a job ID.
 */
@Startup
@Singleton(name = "QuartzScheduler")
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@DependsOn("ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
public class QuartzScheduler implements IQuartzScheduler {
    
    private static final Logger logger = Logger.getLogger(QuartzScheduler.class);
    /**
     * Both group names hold CMS, and some calls below pass one constant in the other's place, for
     * example the job group of the periodic trigger and the group given to unscheduleJob, so
     * changing either value alone would separate jobs from their triggers.
     */
    private static final String JOB_GROUP_NAME = "CMS";
    private static final String TRIGGER_GROUP_NAME = "CMS";
    /**
     * A job's regular trigger is TRIGGER_<id> and its immediate-run trigger RUNNOW_TRIGGER_<id>,
     * so for job 42 the two names differ and a run-now never replaces the recurring trigger.
     */
    private static final String TRIGGER_PREFIX = "TRIGGER_";
    private static final String RUN_NOW_TRIGGER_PREFIX = "RUNNOW_TRIGGER_";
    /**
     * Classpath Quartz configuration files; start picks one by database type.
     */
    private static final String ORACLE_JOB_PROPERTIES_FILENAME = "com/ericsson/cms/scheduler/quartz/oracle.job.quartz.properties";
    private static final String POSTGRES_JOB_PROPERTIES_FILENAME = "com/ericsson/cms/scheduler/quartz/pg.job.quartz.properties";

    /**
     * Null until start obtains it and again after stop. A licensed operation called without it
     * hits a NullPointerException, which only schedule wraps in a RuntimeException.
     */
    private Scheduler scheduler;
    /**
     * Set once under the instance lock so a second start call returns early; stop does not clear
     * it, so a later start on the same instance returns without recreating the scheduler.
     */
    private boolean isStarted;
    /**
     * Single-thread executor that performs the delayed Quartz start; kept so stop can cancel a
     * start that has not yet run.
     */
    private ScheduledExecutorService startExecutor;

    @EJB
    private IScheduler iScheduler;
    
    @EJB
    private IWOScheduler wos;

    @EJB
    private ISchedulerLicenseManager schedulerLicenseManager;

    /**
     * Builds the scheduler synchronously, so configuration errors surface from this method as a
     * RuntimeException, but defers scheduler.start by one minute. Jobs scheduled during that
     * minute are stored in standby and fire only once Quartz starts.
     */
    @Override
    @PostConstruct
    public void start() {
        if (isSchedulerLicensed()) {
            // The license check happens outside the lock; only the flag test-and-set is
            // synchronized, so concurrent callers cannot both build a scheduler.
            synchronized (this) {
                if (isStarted) {
                    return;
                }
                isStarted = true;
            }

            // Get the quartz com.ericsson.cms.scheduler and start it
            try {
                boolean isOracle = TitleSearchWorkFactory.isOracle();
                String dbType = isOracle ? "Oracle" : "Postgres";
                String configFile = ( isOracle ? ORACLE_JOB_PROPERTIES_FILENAME : POSTGRES_JOB_PROPERTIES_FILENAME );
                String msg = String.format("db type is %s, configure file is %s", dbType, configFile);
                logger.info(msg);
                SchedulerFactory sf = new StdSchedulerFactory(configFile);
                scheduler = sf.getScheduler();
            }
            catch (SchedulerException e) {
                throw new RuntimeException("Error while getting/starting com.ericsson.cms.scheduler", e);
            }

            if (scheduler == null) {
                throw new RuntimeException("Could not get com.ericsson.cms.scheduler from quartz com.ericsson.cms.scheduler factory.");
            }

            // Start the scheduler in a timer that run once
            logger.debug("Will start the com.ericsson.cms.scheduler");

            // The scheduler is started asynchronously, one minute from now
            startExecutor = Executors.newScheduledThreadPool(1);
            // Runs once after one minute on the executor's thread; a SchedulerException there is
            // only logged, leaving the scheduler created but in standby.
            startExecutor.schedule(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Adds the listener only when none is registered under its name, so it is
                        // added at most once; the triggers built below refer to it by that name.
                        if (scheduler.getTriggerListener(MissedTriggerListener.NAME) == null) {
                            MissedTriggerListener triggerListener = new MissedTriggerListener();
                            scheduler.addTriggerListener(triggerListener);
                        }
                        scheduler.start();
                        logger.debug("Quartz scheduler started.");
                    }
                    catch (SchedulerException e) {
                        logger.error("Exception while starting the quartz scheduler", e);
                    }
                }
            }, 1, TimeUnit.MINUTES);
            // The delayed task is already queued, and a scheduled executor still runs delayed
            // tasks after shutdown by default, so the start happens and the thread then exits.
            startExecutor.shutdown();
        }
        else {
            logger.info("Scheduler component is not licensed. QuartzScheduler will not start.");
        }
    }
    
    /**
     * Cancels a pending delayed start, then shuts Quartz down waiting for running jobs to finish
     * and drops the reference; a SchedulerException is logged, not thrown.
     */
    @Override
    @PreDestroy
    public void stop(){
    	try{
			if (startExecutor != null) {
			    startExecutor.shutdownNow();
			}
			if (scheduler != null) {
			    scheduler.shutdown(true);
			    scheduler = null;
			}
		}catch (SchedulerException e) {
			logger.error(MessageFormat.format("Failure stopping quartz scheduler, error: {0}", e.getLocalizedMessage()), e);
		}
    }
    
	/**
	 * Stores the job for jobId, then adds its trigger TRIGGER_<id>. Quartz rejects a trigger whose
	 * name already exists, so a second call for the same job fails, which is why updateSchedule
	 * deletes first. Any failure is logged and rethrown as a RuntimeException naming the job ID.
	 */
	@Override
    public void schedule(long jobId, ScheduleTime time) {
        if (isSchedulerLicensed()) {
            String jobName = String.valueOf(jobId);
            try {
                JobDetail jobDetail = new JobDetail(jobName, JOB_GROUP_NAME, QuartzCallback.class);
                jobDetail.setDurability(true);// job will not be removed when all triggers are removed
                jobDetail.setRequestsRecovery(true);// job will be re-executed in event of a scheduler crash (durability must be true)
                jobDetail.setVolatility(true);// job will be stored in memory only
    
                SimpleTrigger trigger;
                String triggerName = TRIGGER_PREFIX + jobName;
                // The periodic trigger repeats without a count limit at the interval in
                // milliseconds until the end date; a null end date means no end.
                if (time.isPeriodic()) {
                    // periodic job
                    logger.debug(MessageFormat.format("Setting a periodic job starting at: {0} every {1} msec.", time.getStartDate(),
                            time.getRepeatInterval()));
                    // Start the job on a specific date and continue it until specific date.
                    trigger = new SimpleTrigger(triggerName, TRIGGER_GROUP_NAME, jobName, TRIGGER_GROUP_NAME, time.getStartDate(),
                            time.getEndDate(), SimpleTrigger.REPEAT_INDEFINITELY, time.getRepeatInterval());
                }
                else {
                    logger.debug(MessageFormat.format("Setting a one time job for date: {0}", time.getStartDate()));
                    // One-time trigger fires once at the start date; its job name and group are
                    // set separately because this constructor takes only the trigger name, group
                    // and time.
                    trigger = new SimpleTrigger(triggerName, TRIGGER_GROUP_NAME, time.getStartDate());
                    trigger.setJobName(jobName);
                    trigger.setJobGroup(JOB_GROUP_NAME);
                }
    
                // on misfire, reschedule to the next fire time with the remaining count
                trigger.setMisfireInstruction(4);
                
                trigger.setVolatility(true);// trigger will be stored in memory only
                
                trigger.addTriggerListener(MissedTriggerListener.NAME);
    
                // replace=true overwrites a stored job with the same ID instead of failing, so
                // only the trigger step can collide.
                scheduler.addJob(jobDetail, true);
                scheduler.scheduleJob(trigger);
    
                logger.debug(MessageFormat.format("Done scheduling job: {0}", jobDetail.getName()));
            }
            catch (Exception e) {
                logger.error(MessageFormat.format("schedule error:{0}",e.getMessage()),e);
                throw new RuntimeException(MessageFormat.format("Error while scheduling: {0}", jobName), e);
            }
        }
        else {
            logger.info("Scheduler component is not licensed. Cannot schedule job.");
        }
    }

    /**
     * Throws a RuntimeException if the job is unknown, so a second delete of the same job fails.
     * Deleting the job also removes every trigger attached to it in Quartz, including a run-now
     * trigger.
     */
    @Override
    public void deleteSchedule(long jobId) {
        if (isSchedulerLicensed()) {
            String jobName = String.valueOf(jobId);
            try {
                JobDetail jobDetail = scheduler.getJobDetail(jobName, JOB_GROUP_NAME);
                if (jobDetail == null) {
                    throw new RuntimeException(MessageFormat.format("Scheduler did not find job: {0} hence cannot delete it.", jobName));
                }
    
                scheduler.deleteJob(jobName, JOB_GROUP_NAME);
                logger.debug(MessageFormat.format("Done deleting job: {0}", jobName));
            }
            catch (SchedulerException e) {
                throw new RuntimeException(MessageFormat.format("Error while deleting job: {0}", jobName), e);
            }
        }
        else {
            logger.info("Scheduler component is not licensed. Cannot delete job.");
        }
    }

    /**
     * Delete-then-schedule runs as two separate steps: if scheduling fails after the delete, the
     * job stays removed, and an unknown jobId fails at the delete step. Both cases surface as a
     * RuntimeException.
     */
    @Override
    public void updateSchedule(long jobId, ScheduleTime time) {
        if (isSchedulerLicensed()) {
            try {
                deleteSchedule(jobId);
                schedule(jobId, time);
            }
            catch (Exception e) {
                logger.error("Error while updating job schedule", e);
                throw new RuntimeException("Error while updating job schedule", e);
            }
        }
        else {
            logger.info("Scheduler component is not licensed. Cannot update job.");
        }
    }

    /**
     * Fires the job once immediately through the separate RUNNOW_TRIGGER_<id> trigger, leaving the
     * regular trigger untouched. The job must already be stored, or Quartz rejects the trigger and
     * the SchedulerException is rethrown as a RuntimeException.
     */
    @Override
    public void runNow(long jobId) {
        if (!isSchedulerLicensed()) {
            logger.info("Scheduler component is not licensed. Cannot run job.");
            return;
        }
        
        String jobName = String.valueOf(jobId);

        SimpleTrigger trigger = new SimpleTrigger(RUN_NOW_TRIGGER_PREFIX + jobName, TRIGGER_GROUP_NAME, new Date());
        trigger.setJobName(jobName);
        trigger.setJobGroup(JOB_GROUP_NAME);

        // on misfire, reschedule to the next fire time with the remaining count
        trigger.setMisfireInstruction(4);
        
        trigger.setVolatility(true);// trigger will be stored in memory only
        
        trigger.addTriggerListener(MissedTriggerListener.NAME);

        try 
        {
        	String queryStr = "SELECT qt.trigger_name FROM QRTZ_TRIGGERS qt WHERE qt.trigger_state = 'COMPLETE' and qt.trigger_name = '" + trigger.getName() + "'";

        	// Reads the Quartz JDBC trigger table through the current Hibernate session; only
        	// SchedulerException is wrapped below, so Hibernate errors propagate as thrown.
        	Session session = getSession();
            Query query   = session.createSQLQuery(queryStr);
            List<SimpleTrigger> queryResult = query.list();
            // When the query returns a list, any earlier run-now trigger for this job is
            // unscheduled first, since a leftover trigger with the same name and group would make
            // scheduleJob fail. In Quartz, unscheduling a name that does not exist just returns
            // false.
            if (queryResult != null)
            {
            	scheduler.unscheduleJob(trigger.getName(), JOB_GROUP_NAME);
            }
            scheduler.scheduleJob(trigger);        	
        }
        catch (SchedulerException e) 
        {
            throw new RuntimeException(MessageFormat.format("Error while scheduling run now trigger for job: {0}", jobName), e);
        }
    }

    /**
     * Lists the regular trigger's fire times after afterDate up to afterDate plus numHours,
     * inclusive, and ignores run-now triggers. An unknown job throws, and a job without its
     * regular trigger gives an empty list.
     */
    @Override
    public List<Date> getFutureExecutions(long jobId, Date afterDate, int numHours) {
        List<Date> fireTimes = new ArrayList<Date>();
        if (isSchedulerLicensed()) {
            String jobName = String.valueOf(jobId);
            try {
                JobDetail jobDetail = scheduler.getJobDetail(jobName, JOB_GROUP_NAME);
                if (jobDetail != null) {
                    String triggerName = TRIGGER_PREFIX + jobName;
                    Trigger trigger = scheduler.getTrigger(triggerName, TRIGGER_GROUP_NAME);
                    if (trigger != null) {
                        Date endDate = add(afterDate, numHours);
        
                        // Each step asks for the first fire time strictly after the previous one.
                        // For a trigger every 30 minutes from 10:00, with afterDate 10:00 and
                        // numHours 1, the end is 11:00 and the loop collects 10:30 and 11:00, then
                        // stops at 11:30. A finished trigger returns null, which also ends the
                        // loop.
                        while (true) {
                            Date fireTime = trigger.getFireTimeAfter(afterDate);
                            if ((fireTime == null) || (fireTime.after(endDate))) {
                                break;
                            }
                            fireTimes.add(fireTime);
                            afterDate = fireTime;
                        }
                    }
                }
                else {
                    throw new RuntimeException(MessageFormat.format("Scheduler did not find job: {0}", jobName));
                }
            }
            catch (SchedulerException e) {
                throw new RuntimeException(MessageFormat.format("Error while getting future executions of job: {0}", jobName), e);
            }
        }
        else {
            logger.info("Scheduler component is not licensed. QuartzScheduler will not start.");
        }
        return fireTimes;
    }

    /**
     * A negative numHours puts the end before the given date, so the caller's loop collects
     * nothing.
     */
    private Date add(Date date, int numHours) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.HOUR, numHours);
        return cal.getTime();
    }
    
    /**
     * Only InvalidLicenseException is caught and logged, turning into false; any other exception
     * from the license manager propagates to the caller.
     */
    private boolean isSchedulerLicensed() {
        boolean isSchedulerLicensed = false;
        try {
            isSchedulerLicensed = schedulerLicenseManager.isLicensed();
        }
        catch (InvalidLicenseException ile) {
            // No licence at all: unlicensed, so schedules are saved but Quartz never runs them.
            String errMsg = MessageFormat.format("Exception occurred getting Scheduler License : {0}", ile.getMessage());
            logger.error(errMsg, ile);
        }
        
        return isSchedulerLicensed;
    }
    
    /**
     * Uses the Hibernate session bound to the current context; protected so a subclass can supply
     * another session.
     */
    protected Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }    
}
