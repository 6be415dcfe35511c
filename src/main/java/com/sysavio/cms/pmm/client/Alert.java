package com.sysavio.cms.pmm.client;

import java.io.Serializable;
import java.util.Date;

/**
 * One schedule alert of the dashboard portlet: the notification text, the schedule it concerns
 * and the destination site (pitch schedule) or source partner (planner) of that schedule.
 */
public class Alert implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;
    private long scheduleId;
    private Date date;
    private boolean pitchSchedule;
    private String entityName;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isPitchSchedule() {
        return pitchSchedule;
    }

    public void setPitchSchedule(boolean pitchSchedule) {
        this.pitchSchedule = pitchSchedule;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
