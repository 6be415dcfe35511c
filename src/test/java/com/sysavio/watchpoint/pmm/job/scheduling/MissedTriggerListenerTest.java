/*
 * Exercises the Quartz-backed PMM schedule manager and MissedTriggerListener. One scheduler is
 * started for the whole class, registered in the default ServiceRegistry, and given a durable job
 * "nightly" whose class is RecordingCallback. Misfire tests hand the listener hand-built hourly
 * triggers with start dates in the past. The callback appends each replayed date to the static
 * runs list, which the test then compares. The last test pauses the scheduler, schedules a stored
 * Job entity, and reads back the job detail and trigger that the manager created, then removes
 * them.
 */
package com.sysavio.watchpoint.pmm.job.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sysavio.watchpoint.pmm.entities.JobParameter;
import com.sysavio.watchpoint.pmm.entities.RuleParameterDataType;
import com.sysavio.watchpoint.pmm.entities.RuleType;
import com.sysavio.watchpoint.pmm.entities.RuleTypeParameter;
import com.sysavio.watchpoint.pmm.job.callback.DefaultCallback;
import com.sysavio.watchpoint.pmm.job.callback.IJobCallback;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;

/**
 * PM23: a PMM job whose trigger misfired (the server was down) is replayed by
 * MissedTriggerListener through its callback, once for each missed run, each with its own
 * scheduled date; a failing run does not stop the later ones, and a trigger of an unknown job is
 * refused.
 */
public class MissedTriggerListenerTest {

    /**
     * One hour in milliseconds, used both as the hourly trigger interval and to build expected run
     * dates.
     */
    private static final long HOUR = 3600000L;
    /**
     * The test never creates a RecordingCallback itself, so dates are collected in a static list.
     * Nothing clears it, so its exact-list check counts every run recorded in this class.
     */
    static final List<Date> runs = new ArrayList<Date>();

    /** The job's callback: records each run and fails the first. */
    public static class RecordingCallback implements IJobCallback, Job {
        @Override
        public void executeJob(Map<String, Object> data, Date jobExecutionDate) {
            runs.add(jobExecutionDate);
            // size is 1 only right after the first add, so only the first replayed run throws and
            // the later ones must still happen.
            if (runs.size() == 1) {
                throw new IllegalStateException("first run fails");
            }
        }

        /**
         * Replays arrive through executeJob; the class implements Job only so that it can be a
         * JobDetail's job class.
         */
        @Override
        public void execute(JobExecutionContext context) {
        }
    }

    private static IJobScheduleManager manager;

    @BeforeClass
    public static void startScheduler() throws Exception {
        // A single shared instance, started once in startScheduler and stopped and unregistered in
        // stopScheduler.
        manager = QuartzScheduleManager.getInstance();
        ServiceRegistry.getDefault().register(manager.getServiceName(), manager);
        manager.start();
        JobDetail detail = new JobDetail("nightly", QuartzScheduleManager.JOB_GROUP_NAME, RecordingCallback.class);
        // Quartz only stores a job that has no trigger if it is durable; addJob's true replaces
        // any job already stored under that name.
        detail.setDurability(true);
        ((QuartzScheduleManager) manager).getScheduler().addJob(detail, true);
    }

    @AfterClass
    public static void stopScheduler() {
        manager.stop();
        ServiceRegistry.getDefault().unregister(manager);
    }

    /**
     * Builds a trigger for the named job in JOB_GROUP_NAME that fires every hour from start, with
     * no end time and no repeat limit.
     */
    private static SimpleTrigger hourly(String jobName, Date start) {
        SimpleTrigger trigger = new SimpleTrigger("t-" + jobName, QuartzScheduleManager.JOB_GROUP_NAME, jobName,
                QuartzScheduleManager.JOB_GROUP_NAME, start, null, SimpleTrigger.REPEAT_INDEFINITELY, HOUR);
        // Sets the next fire time to start with no calendar, so the trigger looks like one that
        // has never fired.
        trigger.computeFirstFireTime(null);
        return trigger;
    }

    @Test
    public void everyMissedRunOfATriggerThatNeverFiredIsReplayed() {
        // Start is 150 minutes ago: fire times at start, +60 and +120 minutes are past, and the
        // next one is 30 minutes ahead, so exactly three runs are missed.
        Date start = new Date(System.currentTimeMillis() - 150 * 60000L);
        new MissedTriggerListener().triggerMisfired(hourly("nightly", start));
        // The first date is listed even though that run threw, and the later two still follow it.
        assertEquals(Arrays.asList(start, new Date(start.getTime() + HOUR), new Date(start.getTime() + 2 * HOUR)),
                runs);
    }

    @Test
    public void aTriggerOfAnUnknownJobIsRefused() {
        try {
            // No job named "unknown" is stored, so the listener must throw before any run happens.
            new MissedTriggerListener().triggerMisfired(hourly("unknown", new Date(System.currentTimeMillis() - HOUR)));
            fail("no job detail");
        } catch (RuntimeException expected) {
            assertEquals("No job detail found for Job name: unknown", expected.getMessage());
        }
    }
    /**
     * A stored job is scheduled the way the listener finds and replays it: under its id in
     * JOB_GROUP_NAME, as a DefaultCallback with the job's settings as its data, on a daily trigger
     * from the start of today; a rule that refers to a title property marks it as a job of titles.
     */
    @Test
    public void aStoredJobIsScheduledAsADailyDefaultCallback() throws Exception {
        Scheduler scheduler = ((QuartzScheduleManager) manager).getScheduler();
        // Standby keeps job 77's trigger from firing while its stored detail and trigger are
        // checked.
        scheduler.standby();
        try {
            RuleTypeParameter reference = new RuleTypeParameter();
            // A PARAMETERREF parameter on the rule is what should set
            // JOB_IS_ASSOCIATED_WITH_TITLES.
            reference.setType(RuleParameterDataType.PARAMETERREF);
            RuleType rule = new RuleType();
            rule.setName("NDaysFromMetadata");
            rule.setParams(Arrays.asList(reference));
            com.sysavio.watchpoint.pmm.entities.Job job = new com.sysavio.watchpoint.pmm.entities.Job();
            job.setId(77L);
            job.setName("offers");
            job.setOwnerId(5);
            job.setTemplateName("Offer");
            job.setPriority("HIGH");
            job.setRuleType(rule);
            job.setParameters(Arrays.asList(new JobParameter("ruleset", "r-1")));
            ((QuartzScheduleManager) manager).schedule(job);

            JobDetail detail = scheduler.getJobDetail("77", QuartzScheduleManager.JOB_GROUP_NAME);
            assertEquals(DefaultCallback.class, detail.getJobClass());
            Map<?, ?> data = detail.getJobDataMap();
            // The int owner id 5 must be stored as a Long under CONTEXTID.
            assertEquals(5L, data.get(JobScheduleInfoConstants.CONTEXTID));
            assertEquals("offers", data.get(JobScheduleInfoConstants.JOB_NAME));
            assertEquals("Offer", data.get(JobScheduleInfoConstants.JOB_SELECTED_TEMPLATE_NAME));
            assertEquals("HIGH", data.get(JobScheduleInfoConstants.JOB_PRIORITY));
            assertEquals("NDaysFromMetadata", data.get(JobScheduleInfoConstants.JOB_RULE_NAME));
            assertEquals(Boolean.TRUE, data.get(JobScheduleInfoConstants.JOB_IS_ASSOCIATED_WITH_TITLES));
            assertEquals("r-1", ((List<JobParameter>) data.get(JobScheduleInfoConstants.JOB_PARAMETERS)).get(0).getValue());

            SimpleTrigger trigger = (SimpleTrigger) scheduler.getTrigger("77", QuartzScheduleManager.JOB_GROUP_NAME);
            Calendar today = Calendar.getInstance();
            // Midnight of the current day in the default time zone, to compare with the trigger's
            // start time.
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            assertEquals(today.getTime(), trigger.getStartTime());
            assertEquals(24 * HOUR, trigger.getRepeatInterval());
            assertEquals(SimpleTrigger.REPEAT_INDEFINITELY, trigger.getRepeatCount());
        } finally {
            // Deleting the job also removes its trigger, and start resumes the scheduler that
            // standby paused, so the class's other tests get back a running scheduler.
            scheduler.deleteJob("77", QuartzScheduleManager.JOB_GROUP_NAME);
            scheduler.start();
        }
    }
}
