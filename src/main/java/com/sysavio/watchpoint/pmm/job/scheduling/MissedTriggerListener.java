package com.sysavio.watchpoint.pmm.job.scheduling;

import com.sysavio.watchpoint.pmm.job.callback.CallbackHelper;
import com.sysavio.watchpoint.pmm.job.callback.IJobCallback;
import com.sysavio.watchpoint.pmm.job.conf.JobProperties;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

/**
 * A listener implementation that will be called if a job was missed at its regular scheduled time
 * due to any reason.
 *
 */
public class MissedTriggerListener implements TriggerListener {

    public static String NAME = "MissedTriggerListener";
    private static final Logger logger = Logger
            .getLogger(MissedTriggerListener.class);
    /**
     * Get the name of this <code>Listener</code>.
     */
    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Called by the <code>{@link org.quartz.Scheduler}</code>
     * when a <code>{@link org.quartz.Trigger}</code>
     * has fired, and it's associated <code>{@link org.quartz.JobDetail}</code>
     * has been executed.
     *
     * @param trigger
     * @param context
     * @see Scheduler
     * @see JobExecutionContext
     */
    @Override
    public void triggerComplete(Trigger trigger, JobExecutionContext context,
            int triggerInstructionCode) {
        //NO - OP
    }

    /**
     * Called by the <code>{@link org.quartz.Scheduler}</code>
     * when a <code>{@link org.quartz.Trigger}</code> has fired.
     *
     * @param trigger
     * @param context
     * @see Scheduler
     * @see JobExecutionContext
     */
    @Override
    public void triggerFired(Trigger trigger, JobExecutionContext context) {
        //NO - OP
    }

    /**
     * Method will simulate missed Job instances for the <code> {@link org.quartz.Trigger}
     * by calling their respective callback methods.
     *
     * @param trigger
     *            the <code>Trigger</code> that has misfired.
     */
    @Override
    public void triggerMisfired(Trigger trigger) {

        // Recovery is on when the property is absent. If it is present, anything other than "true"
        // in any case disables recovery, since Boolean.parseBoolean treats it as false.
        String recoverJobs = JobProperties.getProperty(JobProperties.RECOVER_ALL_JOBS);

        if (recoverJobs != null && Boolean.parseBoolean(recoverJobs) ==  false) {
            logger.info("Configuration is set to ignore job recovery. " +
                    "So not handling misfire notification for trigger: " +
                    trigger.getName());
                return;
        }

        logger.debug("Got misfire notification for trigger: " + trigger.getName());
        logger.debug("Misfired trigger's job name: " + trigger.getJobName());

        //Currently we don't support any other triggers other than simple trigger

        if (!(trigger instanceof SimpleTrigger)) {
            // Misfire counting relies on SimpleTrigger methods, so other trigger types are not
            // replayed.
            logger.debug("No support for handling misfired triggers for types " +
                        "other than SimpleTrigger as of now.");
            return;
        }

        try {
            //Find out from scheduler, get job instance and callback method
            QuartzScheduleManager scheduleManager =
                (QuartzScheduleManager) ServiceRegistry.getDefault().lookup(
                        IJobScheduleManager.class);
            // The job is looked up only in JOB_GROUP_NAME.
            JobDetail detail = scheduleManager.getScheduler().getJobDetail(
                    trigger.getJobName(), QuartzScheduleManager.JOB_GROUP_NAME);
            if (detail == null) {
                throw new RuntimeException("No job detail found for Job name: " +
                        trigger.getJobName());
            }

            //get the callback method here
            logger.debug("Job class name: " + detail.getJobClass());


            @SuppressWarnings("unchecked")
            Map<String, Object> callbackInfo = detail.getJobDataMap();
            IJobCallback cb  = null;
            try {
                @SuppressWarnings("unchecked")
                Class<IJobCallback> callbackClass = (Class<IJobCallback>) detail.getJobClass();
                // The job class must implement IJobCallback and have an accessible no-argument
                // constructor.
                cb = callbackClass.newInstance();
            } catch (InstantiationException e) {
                String errorMsg = "Error while instantiating callback class for job: " +
                        trigger.getJobName() + " : " + e.getMessage() + e.getStackTrace();
                logger.error(errorMsg);
                throw new RuntimeException(errorMsg);
            } catch (IllegalAccessException e) {
                String errorMsg = "Error while instantiating callback class for job: " +
                        trigger.getJobName() + " : " + e.getMessage() + e.getStackTrace();
                logger.error(errorMsg);
                throw new RuntimeException(errorMsg);
            }

            //calculate number of times this trigger was missed.
            int misfireCount = getMisFireCount(trigger);
            // Replays start at the trigger's next fire time and step with getFireTimeAfter, so
            // each missed run receives its own scheduled date.
            Date misFireStartDate = trigger.getNextFireTime();
            logger.debug("Start date for missed triggers: " + misFireStartDate.toString());
            for (int i = 0; i < misfireCount; i++) {
                logger.debug("Calling callback for misfire: " + misFireStartDate.toString());

                try {
                    //We clone the callback info map because different implementations may modify the
                    //map.

                    Map<String, Object> clonedMap = CallbackHelper.clone(callbackInfo);

                    // Each replay gets a fresh copy of the job data, so changes made by one
                    // execution do not reach the next.
                    cb.executeJob(clonedMap, misFireStartDate);
                } catch (RuntimeException e) {
                    // One failing replay is logged and the rest still run.
                    logger.error("Error while executing misfire: " +
                                misFireStartDate.toString() + " : " + e.getMessage() + e.getStackTrace());
                }
                // A zero or negative count from getMisFireCount means the loop does not run at
                // all.
                misFireStartDate = trigger.getFireTimeAfter(misFireStartDate);
            }

        } catch (SchedulerException e) {
            String errorMsg = "Error while getting job detail from scheduler: " +  e.getMessage();
            logger.error(errorMsg);
            throw new RuntimeException(errorMsg);

        }

    }

    /**
     * This method will perform reset of month, year and date to February 1, 1970
     * @return Reset calendar.
     */
    private Calendar resetDate(Calendar cal) {
        // Calendar months are zero-based, so 1 is February. Putting both calendars on the same day
        // leaves only the time of day to compare.
        cal.set(Calendar.MONTH, 1);
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.YEAR, 1970);

        return cal;
    }
    /**
     * Called by the <code>{@link org.quartz.Scheduler}</code>
     * just before a <code>{@link org.quartz.Trigger}</code> is about to be fired.
     *
     * @param trigger
     * @param context
     * @see Scheduler
     * @see JobExecutionContext
     */
    @Override
    public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
        //NO - OP
        return false;
    }


    /**
     * This method will calculate <code>Trigger</code> misfire count.
     * @param trigger
     * @return
     */
    @SuppressWarnings("deprecation")
    private int getMisFireCount(Trigger trigger){
        // Three cases, depending on whether a previous fire time exists and how many times the
        // trigger has fired.
        int misfireCount = 0;
        if (trigger.getPreviousFireTime() != null) {
            // Counts the fire times between the trigger start and now.
            int fireCountUntilToday =
                ((SimpleTrigger)trigger).computeNumTimesFiredBetween(trigger.getStartTime(), new Date());
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(trigger.getStartTime());
            startCal = resetDate(startCal);
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(new Date());
            nowCal = resetDate(nowCal);

            // Adds one when the start's time of day is earlier than now's. For example, a start at
            // 09:00 and a check at 14:00 add one.
            if (startCal.before(nowCal)) {
                fireCountUntilToday++;
            }
            final int timesTriggered = ((SimpleTrigger)trigger).getTimesTriggered();
            // Expected fires minus actual fires. For example, 5 + 1 expected minus 4 triggered
            // gives 2 missed runs.
            misfireCount = fireCountUntilToday - timesTriggered;
        } else if (((SimpleTrigger)trigger).getTimesTriggered() ==  0) {
            // The trigger never fired, so the start time itself counts too. For example, 2
            // computed fires give 3 replays.
            misfireCount = ((SimpleTrigger)trigger).computeNumTimesFiredBetween(trigger.getStartTime(), new Date()) + 1;
        } else {
            final int timesTriggered = ((SimpleTrigger)trigger).getTimesTriggered();
            Date startTime = trigger.getStartTime();
            Date previousExecutionTime = startTime;
            // Steps forward timesTriggered - 1 fire times from the start to estimate the last
            // execution. For example, 3 triggers take 2 steps to reach the third fire time. Fires
            // after that point up to now count as missed.
            for (int i = 0; i < timesTriggered - 1; i++) {
                previousExecutionTime = ((SimpleTrigger)trigger).getFireTimeAfter(startTime);
                startTime = previousExecutionTime;
            }
            misfireCount =
                ((SimpleTrigger)trigger).computeNumTimesFiredBetween(previousExecutionTime, new Date());
        }
        logger.info("Job[" + trigger.getJobName() + "] was missed " + misfireCount + " time(s).");
        return misfireCount;
    }
}
