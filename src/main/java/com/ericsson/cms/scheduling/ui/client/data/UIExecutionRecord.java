/*
 * Holds one execution entry for display, as returned by the scheduler service and read by the
 * upcoming-jobs portlet; it is a GWT-serializable bean with a getter and a setter for each field.
 */
package com.ericsson.cms.scheduling.ui.client.data;

import java.util.Date;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A past or coming run of a schedule, as the executions lists show it.
 */
public class UIExecutionRecord implements IsSerializable {

    /**
     * A primitive, so it always has a value, unlike woJobId, which may be null.
     */
    private long jobId;
    private Long woJobId;
    private String jobName;
    private String associatedEntityType;
    private String association;
    /**
     * The portlet shows executionTimeString exactly as it arrives, not a formatting of this Date.
     */
    private Date executionTime;
    private String executionTimeString;
    private boolean enabled;
    private boolean stale;
    /**
     * When set, the portlet turns the job name into a link to this token; when null, the name is
     * plain text.
     */
    private String historyToken;

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public Long getWoJobId() {
        return woJobId;
    }

    public void setWoJobId(Long woJobId) {
        this.woJobId = woJobId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getAssociatedEntityType() {
        return associatedEntityType;
    }

    public void setAssociatedEntityType(String associatedEntityType) {
        this.associatedEntityType = associatedEntityType;
    }

    public String getAssociation() {
        return association;
    }

    public void setAssociation(String association) {
        this.association = association;
    }

    public Date getExecutionTime() {
        return executionTime;
    }

    public void setExecutionTime(Date executionTime) {
        this.executionTime = executionTime;
    }

    public String getExecutionTimeString() {
        return executionTimeString;
    }

    public void setExecutionTimeString(String executionTimeString) {
        this.executionTimeString = executionTimeString;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isStale() {
        return stale;
    }

    public void setStale(boolean stale) {
        this.stale = stale;
    }

    public String getHistoryToken() {
        return historyToken;
    }

    public void setHistoryToken(String historyToken) {
        this.historyToken = historyToken;
    }
}
