/*
 * Holds a partner's identity and type, the rows of its jobs and the posted array of ticked job
 * ids. The rows are built through add and read through getJobs, while jobIds comes in from the
 * posted form.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.job;

import com.sysavio.workflow.web.formbeans.BaseForm;

import java.util.ArrayList;
import java.util.List;

/**
 * Form of a partner's job page: the partner (by context id), its jobs and the ids of the jobs
 * ticked for dissociation.
 */
public class SchedulerJobListForm extends BaseForm {

    private static final long serialVersionUID = 1L;

    private long contextId;
    private long partnerId;
    private String partnerName;
    private String partnerType;
    /**
     * Stays null until a setter call fills it. It holds the ids as posted and is kept apart from
     * the jobs list, so nothing links each id to a row.
     */
    private long[] jobIds;
    /**
     * Starts empty rather than null, so the page can iterate it before any job is added.
     */
    private List<UIWOJob> jobs = new ArrayList<UIWOJob>();

    public long getContextId() {
        return contextId;
    }

    public void setContextId(long contextId) {
        this.contextId = contextId;
    }

    public long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(long partnerId) {
        this.partnerId = partnerId;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getPartnerType() {
        return partnerType;
    }

    public void setPartnerType(String partnerType) {
        this.partnerType = partnerType;
    }

    public long[] getJobIds() {
        return jobIds;
    }

    public void setJobIds(long[] jobIds) {
        this.jobIds = jobIds;
    }

    public List<UIWOJob> getJobs() {
        return jobs;
    }

    /**
     * Appends to the live jobs list in call order, so rows show in the order they were added.
     */
    public void add(UIWOJob job) {
        jobs.add(job);
    }
}
