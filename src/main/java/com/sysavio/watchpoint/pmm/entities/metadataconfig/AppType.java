/*
 * A serializable bean holding an application type's text, free-form notes and a creation date. It
 * has getters and setters only and no checks, so each field may be null.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;

/**
 * An application type that titles may name (metadata configuration list).
 */
public class AppType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appType;
    private String notes;
    /**
     * The getter and setter hand out and keep the same Date instance, so changing it outside also
     * changes this bean.
     */
    private Date createDate;

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
