/*
 * Carries one work-order schedule between the service and the schedule editor, which fills its
 * fields from the form in submit and sends the whole object to save. A new instance stands for an
 * unsaved schedule: its name, entity type and schedule info are null, and its entity set and
 * mapping map start empty.
 */
package com.ericsson.cms.scheduling.ui.client.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A work-order schedule as the schedule editor shows and saves it.
 */
public class UIWOJob implements IsSerializable {

    private Long id;
    /**
     * SchedulerView loads a job through getWOJobByJobId, using the number from the "?id=" anchor.
     */
    private Long jobId;
    /**
     * Null on a new job, which makes the editor check that the name is unique before the first
     * save.
     */
    private String name;
    private String associatedEntityType;
    /**
     * Starts empty so the association widget receives a set even for a new job; submit replaces it
     * with a fresh copy.
     */
    private Set<Long> associatedEntities = new HashSet<Long>();
    /**
     * A type of N_DAYS_FROM_METADATA makes the titles checkbox start ticked when the form opens.
     */
    private ScheduleInfo scheduleInfo;
    private String templateName;
    private String priority;
    /**
     * Also starts empty, and is handed to the execution widget when the form opens.
     */
    private Map<String, String> woMappingParams = new HashMap<String, String>();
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public ScheduleInfo getScheduleInfo() {
        return scheduleInfo;
    }

    public void setScheduleInfo(ScheduleInfo scheduleInfo) {
        this.scheduleInfo = scheduleInfo;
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

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
