/*
 * Runs a scheduler job when Quartz fires it. It loads the job by its numeric Quartz job name,
 * saves a PastExecution record, creates the job's callback class and calls it with an optional
 * metadata filter and a recovery service. When Quartz re-fires a job as a recovery, it first finds
 * the one unfinished past execution at the original fire time. Inside one JTA transaction it moves
 * that execution's data into a new record. After a normal run, it compares daylight-saving offsets
 * between this fire time and the next, and if they differ it reschedules the job on a background
 * thread.
 */
package com.ericsson.cms.scheduler.quartz;

import com.ericsson.cms.scheduler.IRecoveryService;
import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.ISchedulerCallback;
import com.ericsson.cms.scheduler.RecoveryService;
import com.ericsson.cms.scheduler.entities.PastExecution;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduler.entities.ScheduleRuleType;
import com.ericsson.cms.scheduler.timers.TimeZoneHelper;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz job that executes the scheduler's jobs through their callback classes.
 */
public class QuartzCallback implements Job
{
    private static final Logger logger = Logger.getLogger(QuartzCallback.class);

    @Override
    public void execute(JobExecutionContext execContext) throws JobExecutionException
    {
        JobDetail jobDetail = execContext.getJobDetail();
        Date lastExecDate;
        // On a recovery run, the last execution time is read from the fire-time key Quartz stores
        // in recovery trigger data. Otherwise the trigger's previous fire time is used. This value
        // selects the record to recover and gates the DST check.
        if (execContext.isRecovering())
        {
            lastExecDate = new Date(execContext.getMergedJobDataMap().getLongValueFromString("QRTZ_FAILED_JOB_ORIG_TRIGGER_FIRETIME_IN_MILLISECONDS_AS_STRING"));
        }
        else
        {
            lastExecDate = execContext.getPreviousFireTime();
        }
        Date nextFireDate = execContext.getNextFireTime();
        // The Quartz job name must be the scheduler job id as a decimal string, because it is
        // parsed with Long.parseLong.
        execute(jobDetail.getName(), execContext.getScheduledFireTime(), execContext.isRecovering(), lastExecDate, nextFireDate);
    }

    /**
     * Runs a job outside Quartz as a normal run with no last or next fire time, so the DST check
     * below never runs.
     */
    public void execute(String jobName, Date execDate)
    {
        execute(jobName, execDate, false, null, null);
    }

    private void execute(String jobName, Date execDate, boolean recovering, Date lastExecDate, Date nextExecDate)
    {
        com.ericsson.cms.scheduler.entities.Job job = getScheduler().getInternal(Long.parseLong(jobName));
        if (job == null)
        {
            logger.error(MessageFormat.format("Exception while trying to execute the job: {0} | Job not found.", jobName));
            return;
        }
        // Inactive jobs are skipped silently on normal runs, but a recovery still goes ahead so
        // the interrupted execution can resume.
        if (!job.isActive() && !recovering)
            return;

        logger.info((recovering ? "Recovering" : "Executing") + " job: " + jobName);

        // Disabled times match only on the exact millisecond of the scheduled fire time. A match
        // is stored as a finished PastExecution with the last constructor flag false, and the
        // callback is never called.
        if (!recovering && job.getDisabledTimes().contains(execDate.getTime()))
        {
            logger.info(MessageFormat.format("Job execution is disabled. | Job: {0}. Scheduled execution time: {1}", job, execDate));
            PastExecution pe = new PastExecution(job, execDate, execDate, false);
            pe.setFinished(true);
            save(pe);
            return;
        }

        // On recovery this is replaced by the interrupted record's original time, so the callback
        // and the metadata filter see the time that run was meant for.
        Date origExecDate = execDate;

        PastExecution currentExecution = null;

        TransactionManager transactionManager = null;
        if (recovering)
        {
            try
            {
                // All recovery reads and writes share one transaction. The finally block commits
                // it unless it is marked rollback-only, and this includes the early returns below.
                transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
                transactionManager.begin();
                PastExecution lastExecution = null;
                List<PastExecution> pastExecutions = findUnfinishedExecution(job.getId(), lastExecDate);
                // Exactly one unfinished record at lastExecDate is required. With zero or several,
                // an error is logged, the empty transaction is committed and no callback runs.
                if (pastExecutions == null || pastExecutions.isEmpty())
                {
                    logger.error(MessageFormat.format("Cannot recover job: {0} | Reason: Cannot find unfinished past executions with last execution time: {1}", job, lastExecDate));
                    return;
                }
                else if (pastExecutions.size() > 1)
                {
                    logger.error(MessageFormat.format("Cannot recover job: {0} | Reason: Found multiple unfinished past executions with last execution time: {1}", job, lastExecDate));
                    return;
                }
                else
                {
                    lastExecution = pastExecutions.get(0);
                }
                origExecDate = lastExecution.getOriginalExecutionTime();

                currentExecution = new PastExecution(job, origExecDate, execDate, true);

                // Data entries are copied key by key into the new record before the old record's
                // data is cleared. Both writes commit or roll back together.
                for (Map.Entry<String, byte[]> e : lastExecution.getData().entrySet())
                {
                    currentExecution.putValue(e.getKey(), e.getValue());
                }

                // store the recovering execution, carrying over the data of the last execution
                getSession().saveOrUpdate(currentExecution);

                // clear the data of the last execution so it is not carried over again
                lastExecution.removeAllData();
                getSession().saveOrUpdate(lastExecution);
            }
            catch (Exception e)
            {
                try
                {
                    // If the JNDI lookup itself failed, transactionManager is still null here.
                    // That exception is caught and logged, and then the RuntimeException below is
                    // thrown.
                    transactionManager.setRollbackOnly();
                }
                catch (Exception e1)
                {
                    logger.error("Unable to set the transaction to rollback only", e1);
                }
                throw new RuntimeException(e);
            }
            finally
            {
                if (transactionManager != null)
                {
                    try
                    {
                        if (transactionManager.getStatus() == Status.STATUS_MARKED_ROLLBACK)
                        {
                            transactionManager.rollback();
                        }
                        else
                        {
                            transactionManager.commit();
                        }
                    }
                    catch (Exception e)
                    {
                        logger.error("Unable to finalize the transaction (get status, commit/rollback)", e);
                    }
                }
            }
        }
        else
        {
            // A normal run saves its record in its own committed transaction, so the record exists
            // before the callback starts and its id can go to the RecoveryService.
            currentExecution = new PastExecution(job, origExecDate, execDate, true);
            save(currentExecution);
        }

        Class<? extends ISchedulerCallback> callbackClass = job.getCallbackClass();
        ISchedulerCallback callback;

        try
        {
            // newInstance needs an accessible no-argument constructor. If it fails, the saved
            // record is left as it is and the method returns without rescheduling.
            callback = callbackClass.newInstance();
        }
        catch (Exception e)
        {
            logger.error(MessageFormat.format("Exception while trying to execute the job: {0} | Could not instantiate the callback class.", jobName), e);
            return;
        }

        String filterName = null;
        Date filterValue = null;

        ScheduleRule rule = job.getRule();

        // For N_DAYS_FROM_METADATA rules, param 3 names the metadata field to filter on. Params 1
        // and 2 give a day count and a before/after word, and getDate applies them to the original
        // execution time.
        if (rule.getType() == ScheduleRuleType.N_DAYS_FROM_METADATA)
        {
            filterName = rule.getParam(3).getValue();
            filterValue = getDate(rule.getParam(1).getValue(), rule.getParam(2).getValue(), origExecDate);
        }

        // Tells the callback whether this is a recovery and which PastExecution row holds its
        // carried data.
        IRecoveryService recoveryService = new RecoveryService(recovering, currentExecution.getId());

        try
        {
            // Any Throwable from the callback is logged and swallowed. The DST check below still
            // runs, and Quartz never sees the failure.
            callback.performAction(job.getId(), job.getAssociatedEntityType(), job.getAssociatedEntities(), filterName, filterValue, origExecDate, recoveryService);
        }
        catch (Throwable t)
        {
            logger.error(MessageFormat.format("Exception while trying to execute the job: {0} | Callback class threw an exception.", jobName), t);
        }
        // on normal (non recovering) job execution, check if the next execution date is impacted by a DST transition and update the job schedule in that case
        if (!recovering && nextExecDate != null)
        {
            logger.debug(MessageFormat.format("Job:{0} current ExecDate={1} prevExecDate={2} nextExecDate={3}", jobName, execDate, lastExecDate, nextExecDate));

            // A previous fire time is required, so a trigger's first fire never causes a
            // reschedule.
            if (lastExecDate != null)
            {
                // A nonzero result means the default time zone's DST offset differs between this
                // run and the next. The next fire time minus that offset becomes the new start.
                // For example, 3600000 ms turns a next fire at 09:00 into 08:00.
                long timeOffset = TimeZoneHelper.getDLSTimeOffsetInDefaultTimeZone(execDate, nextExecDate);
                if (timeOffset != 0L)
                {
                    logger.info(MessageFormat.format("DST transition detected in the next scheduled execution date {0} for job {1}. DST Offset={2}", nextExecDate, jobName, timeOffset));
                    Date newStartDate = new Date(nextExecDate.getTime() - timeOffset);
                    // The reschedule runs asynchronously, so this method returns before the
                    // schedule changes.
                    updateSchedule(job, newStartDate);
                }
                else
                {
                    logger.debug(MessageFormat.format("No DST transition in the next execution date for job {0}", jobName));
                }
            }
        }
    }

    private List<PastExecution> findUnfinishedExecution(long jobId, Date lastExecDate)
    {
        // Matches on the execution time, not the original time, and only on unfinished records.
        // setTimestamp keeps millisecond precision, so the fire time must be stored exactly.
        String queryStr = "from PastExecution where job.id = :jobId and executionTime = :executionTime and finished = false";

        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setLong("jobId", jobId);
        query.setTimestamp("executionTime", lastExecDate);
        return (List<PastExecution>) query.list();
    }

    private void save(PastExecution pe)
    {
        // Saves in a separate transaction that commits immediately. On failure it rolls back only
        // if begin succeeded and a transaction is still active, then wraps the cause in a
        // RuntimeException.
        TransactionManager transactionManager = null;
        boolean begun = false;
        try
        {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            transactionManager.begin();
            begun = true;
            getSession().saveOrUpdate(pe);
            transactionManager.commit();
        }
        catch (Exception e)
        {
            if (begun)
            {
                try
                {
                    if (transactionManager.getStatus() != Status.STATUS_NO_TRANSACTION)
                    {
                        transactionManager.rollback();
                    }
                }
                catch (Exception e1)
                {
                    logger.error("Unable to roll back the transaction", e1);
                }
            }
            throw new RuntimeException("Exception while saving execution record.", e);
        }
    }

    private IScheduler getScheduler()
    {
        // The scheduler is looked up by JNDI name on every call, with no caching.
        return InjectionUtil.injectInstance("cms/Scheduler/local", IScheduler.class);
    }

    private Date getDate(String numDays, String beforeAfter, Date execDate)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(execDate);

        // A non-numeric day count throws NumberFormatException, which propagates out of execute
        // before the callback runs.
        int numberOfDays = Integer.parseInt(numDays);
        // "after" moves the date back and "before" moves it forward. For example, 5 and "after"
        // with an execution on the 10th give the 5th. Any other word returns the execution date
        // unchanged.
        if ("after".equalsIgnoreCase(beforeAfter))
        {
            calendar.add(Calendar.DATE, -numberOfDays);
        }
        else if ("before".equalsIgnoreCase(beforeAfter))
        {
            calendar.add(Calendar.DATE, numberOfDays);
        }
        return calendar.getTime();

    }

    private Session getSession()
    {
        // Uses the session bound to the current context, so writes made between begin and commit
        // belong to the JTA transaction begun by the caller.
        return HibernateContext.getContext().getCurrentSession();
    }

    private void execute(Runnable runnable)
    {
        // Starts a plain, unmanaged thread for each call.
        new Thread(runnable).start();
    }

    void updateSchedule(final com.ericsson.cms.scheduler.entities.Job job, final Date startDate)
    {
        execute(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // Waits 5 seconds before changing the schedule. An exception thrown from run
                    // ends only this thread and never reaches execute.
                    Thread.sleep(5000);
                    getScheduler().updateSchedule(job, startDate);
                    logger.info(MessageFormat.format("Schedule for job {0} updated with new startTime {1}", job.getName(), startDate));
                }
                catch (Exception e)
                {
                    throw new RuntimeException(MessageFormat.format("Error while updating schedule for job {0} with new startTime {1}", job.getName(), startDate), e);
                }
            }
        });
    }
}
