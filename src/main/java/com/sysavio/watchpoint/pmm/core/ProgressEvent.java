/*
 * Carries a title's progress status, with an optional schedule id, as a workflow event.
 * ProgressManager sends one asynchronously after it saves each progress item.
 */
package com.sysavio.watchpoint.pmm.core;

import com.sysavio.workflow.core.event.WorkflowEvent;

public class ProgressEvent extends WorkflowEvent {

    private Long titleId;
    private Long scheduleId;
    private String status;

    public ProgressEvent(Object source, Long titleId, String status) {
        // This form leaves scheduleId null, for progress that is not tied to a schedule.
        this(source, null, titleId, status);
    }

    /**
     * @param source
     */
    public ProgressEvent(Object source, Long scheduleId, Long titleId, String status) {
        super(source);
        this.scheduleId = scheduleId;
        this.titleId = titleId;
        this.status = status;
    }

    /**
     * @return the titleId
     */
    public Long getTitleId() {
        return titleId;
    }

    /**
     * @return the scheduleId
     */
    public Long getScheduleId() {
        return scheduleId;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }
}
