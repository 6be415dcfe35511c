package com.ericsson.cms.scheduler.entities;

import java.util.Date;

/**
 * A coming fire time of a job, as Quartz computes it; disabled when the time is among the job's
 * disabled times.
 */
public class FutureExecution {

    private final Job job;
    private final Date executionTime;
    private boolean enabled = true;

    public FutureExecution(Job job, Date executionTime) {
        this.job = job;
        this.executionTime = executionTime;
    }

    public Job getJob() {
        return job;
    }

    public Date getExecutionTime() {
        return executionTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
