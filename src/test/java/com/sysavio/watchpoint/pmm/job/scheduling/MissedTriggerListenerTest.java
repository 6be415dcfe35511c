package com.sysavio.watchpoint.pmm.job.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sysavio.watchpoint.pmm.job.callback.IJobCallback;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.SimpleTrigger;

/**
 * PM23: a PMM job whose trigger misfired (the server was down) is replayed by
 * MissedTriggerListener through its callback, once for each missed run, each with its own
 * scheduled date; a failing run does not stop the later ones, and a trigger of an unknown job is
 * refused.
 */
public class MissedTriggerListenerTest {

    private static final long HOUR = 3600000L;
    static final List<Date> runs = new ArrayList<Date>();

    /** The job's callback: records each run and fails the first. */
    public static class RecordingCallback implements IJobCallback, Job {
        @Override
        public void executeJob(Map<String, Object> data, Date jobExecutionDate) {
            runs.add(jobExecutionDate);
            if (runs.size() == 1) {
                throw new IllegalStateException("first run fails");
            }
        }

        @Override
        public void execute(JobExecutionContext context) {
        }
    }

    private static IJobScheduleManager manager;

    @BeforeClass
    public static void startScheduler() throws Exception {
        manager = QuartzScheduleManager.getInstance();
        ServiceRegistry.getDefault().register(manager.getServiceName(), manager);
        manager.start();
        JobDetail detail = new JobDetail("nightly", QuartzScheduleManager.JOB_GROUP_NAME, RecordingCallback.class);
        detail.setDurability(true);
        ((QuartzScheduleManager) manager).getScheduler().addJob(detail, true);
    }

    @AfterClass
    public static void stopScheduler() {
        manager.stop();
        ServiceRegistry.getDefault().unregister(manager);
    }

    private static SimpleTrigger hourly(String jobName, Date start) {
        SimpleTrigger trigger = new SimpleTrigger("t-" + jobName, QuartzScheduleManager.JOB_GROUP_NAME, jobName,
                QuartzScheduleManager.JOB_GROUP_NAME, start, null, SimpleTrigger.REPEAT_INDEFINITELY, HOUR);
        trigger.computeFirstFireTime(null);
        return trigger;
    }

    @Test
    public void everyMissedRunOfATriggerThatNeverFiredIsReplayed() {
        Date start = new Date(System.currentTimeMillis() - 150 * 60000L);
        new MissedTriggerListener().triggerMisfired(hourly("nightly", start));
        assertEquals(Arrays.asList(start, new Date(start.getTime() + HOUR), new Date(start.getTime() + 2 * HOUR)),
                runs);
    }

    @Test
    public void aTriggerOfAnUnknownJobIsRefused() {
        try {
            new MissedTriggerListener().triggerMisfired(hourly("unknown", new Date(System.currentTimeMillis() - HOUR)));
            fail("no job detail");
        } catch (RuntimeException expected) {
            assertEquals("No job detail found for Job name: unknown", expected.getMessage());
        }
    }
}
