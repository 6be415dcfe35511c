/*
 * Holds a work-order schedule as a mutable bean in which every field has a plain getter and setter
 * and nothing is checked or derived. The fields fall into two sets: id, jobId, templateName,
 * priority and woMappingParams, and then the five copied from the job.
 */
package com.ericsson.cms.scheduler.entities;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A work-order schedule: the workflow template, priority and variable mapping of the work orders
 * that its scheduler job (jobId) creates. The name, rule, association and activity are those of
 * the job, copied in when read and not stored with the WOJob.
 */
public class WOJob {

    private Long id;
    /**
     * Links this schedule to its scheduler job, whose own id is separate from the id above.
     */
    private Long jobId;
    private String templateName;
    private String priority;
    /**
     * Starts as an empty map, so it is not null unless the setter is given null. The getter
     * returns this same map, and the setter stores the caller's map without copying, so changes
     * made through either reach this object.
     */
    private Map<String, String> woMappingParams = new HashMap<String, String>();

    private String name;
    private ScheduleRule rule;
    private String associatedEntityType;
    /**
     * Has no initial value, so it stays null until set, unlike woMappingParams.
     */
    private Set<Long> associatedEntities;
    /**
     * Defaults to false until the job's state is copied in.
     */
    private boolean active;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public Map<String, String> getWoMappingParams() {
        return woMappingParams;
    }

    public void setWoMappingParams(Map<String, String> woMappingParams) {
        this.woMappingParams = woMappingParams;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ScheduleRule getRule() {
        return rule;
    }

    public void setRule(ScheduleRule rule) {
        this.rule = rule;
    }

    public String getAssociatedEntityType() {
        return associatedEntityType;
    }

    public void setAssociatedEntityType(String associatedEntityType) {
        this.associatedEntityType = associatedEntityType;
    }

    public Set<Long> getAssociatedEntities() {
        return associatedEntities;
    }

    public void setAssociatedEntities(Set<Long> associatedEntities) {
        this.associatedEntities = associatedEntities;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
