package com.ericsson.cms.scheduler.entities;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A run of a job: when it was scheduled (originalExecutionTime) and when it ran, whether it was
 * enabled, whether it finished, whether the job changed since (stale), and the recovery data the
 * run saved (serialized values by key).
 */
public class PastExecution {

    private Long id;
    private Job job;
    private Date originalExecutionTime;
    private Date executionTime;
    private boolean enabled;
    private boolean finished;
    private boolean stale;
    private Map<String, byte[]> data = new HashMap<String, byte[]>();

    PastExecution() {
    }

    public PastExecution(Job job, Date originalExecutionTime, Date executionTime, boolean enabled) {
        this.job = job;
        this.originalExecutionTime = originalExecutionTime;
        this.executionTime = executionTime;
        this.enabled = enabled;
    }

    public Long getId() {
        return id;
    }

    public Job getJob() {
        return job;
    }

    public Date getOriginalExecutionTime() {
        return originalExecutionTime;
    }

    public Date getExecutionTime() {
        return executionTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isStale() {
        return stale;
    }

    public Map<String, byte[]> getData() {
        return data;
    }

    public void putValue(String key, byte[] value) {
        data.put(key, value);
    }

    public void removeAllData() {
        data.clear();
    }
}
