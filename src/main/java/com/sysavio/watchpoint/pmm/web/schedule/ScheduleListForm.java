/*
 * Holds a partner's identity, the rows of its schedules and a record count for display. The list
 * and the count are set separately.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.workflow.web.formbeans.BaseForm;

import java.util.ArrayList;
import java.util.List;

/**
 * The current schedules of one partner (given by context id): its planners for a source partner,
 * its pitch schedules for a distribution partner.
 */
public class ScheduleListForm extends BaseForm {

    private static final long serialVersionUID = 1L;

    /**
     * The context id as a string, as it arrives from the request rather than as a number.
     */
    private String contextId;
    private String id;
    private String name;
    private String typeName;
    private String spec;
    /**
     * Set independently of scheduleList, so it may count more records than the list holds.
     */
    private int totalRecords;
    /**
     * Starts empty rather than null, so the page can iterate it before rows are set.
     */
    private List<ScheduleForm> scheduleList = new ArrayList<ScheduleForm>();

    public String getContextId() {
        return contextId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    /**
     * @return the partner's id
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public List<ScheduleForm> getScheduleList() {
        return scheduleList;
    }

    public void setScheduleList(List<ScheduleForm> scheduleList) {
        this.scheduleList = scheduleList;
    }
}
