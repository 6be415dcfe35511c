package com.ericsson.cms.scheduler.quartz;

import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

/**
 * Runs the executions of a job that its trigger missed (while the scheduler was down), one per
 * missed fire time, before Quartz moves the trigger to its next fire time.
 */
public class MissedTriggerListener implements TriggerListener {

    public static final String NAME = "MissedTriggerListener";

    private static final Logger logger = Logger.getLogger(MissedTriggerListener.class);

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void triggerFired(Trigger trigger, JobExecutionContext context) {
        // NO - OP
    }

    @Override
    public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
        return false;
    }

    @Override
    public void triggerComplete(Trigger trigger, JobExecutionContext context, int triggerInstructionCode) {
        // NO - OP
    }

    @Override
    public void triggerMisfired(Trigger trigger) {
        logger.debug("Got misfire notification for trigger: " + trigger.getName());
        Date now = new Date();
        Date missed = trigger.getNextFireTime();
        QuartzCallback callback = new QuartzCallback();
        while (missed != null && missed.before(now)) {
            logger.info("Running missed execution of job " + trigger.getJobName() + " at " + missed);
            try {
                callback.execute(trigger.getJobName(), missed);
            }
            catch (RuntimeException e) {
                // One failing run is logged and the others still run.
                logger.error("Error while running the missed execution " + missed + " of job " + trigger.getJobName(), e);
            }
            missed = trigger.getFireTimeAfter(missed);
        }
    }
}
