package com.sysavio.watchpoint.pmm.entities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * A dated list of titles for a partner: a planner (titles arriving from a source partner) or a
 * pitch schedule (titles going to a destination context).
 */
public abstract class Schedule extends AssetList implements ScheduleProxy {
    private static final long serialVersionUID = 1L;

    private Date date;
    private ScheduleStatus status = ScheduleStatus.NEW;
    private Long sourcePartnerID;
    private Long contextID;
    /** Provider id of the source partner; filled for display and export, not stored. */
    private transient String providerID;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPitchDate(Date date) {
        this.date = date;
    }

    public ScheduleStatus getStatus() {
        return status;
    }

    public void setStatus(ScheduleStatus status) {
        this.status = status;
    }

    public Long getSourcePartnerID() {
        return sourcePartnerID;
    }

    public void setSourcePartnerID(Long sourcePartnerID) {
        this.sourcePartnerID = sourcePartnerID;
    }

    public Long getContextID() {
        return contextID;
    }

    public void setContextID(Long contextID) {
        this.contextID = contextID;
    }

    public String getProviderID() {
        return providerID;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    /**
     * @return the active progress items of the title that were recorded for this schedule.
     */
    public Collection<ProgressItem> getProgressItems(Title title) {
        Collection<ProgressItem> items = new ArrayList<ProgressItem>();
        for (ProgressItem item : title.getProgressItems()) {
            if (getId() != null && getId().equals(item.getAssetListId())) {
                items.add(item);
            }
        }
        return items;
    }
}
