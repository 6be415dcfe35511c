/*
 * Records one status report for a title: a name and value, a success flag, the time, the title
 * revision and three strings naming what reported it. assetListId links the item to an asset list
 * when it is set. New objects start successful and active through the field initializers,
 * whichever constructor builds them.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * One progress status of a title (e.g. an encoding step), optionally for a schedule (asset list),
 * with the source that reported it and the title revision it applied to.
 */
public class ProgressItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long titleId;
    /**
     * Left null by the seven-argument constructor; set it to tie the item to an asset list's id.
     */
    private Long assetListId;
    private String name;
    private String value;
    /**
     * Both flags start TRUE, so a failed step must be recorded explicitly with
     * setIsSuccess(false).
     */
    private Boolean isSuccess = Boolean.TRUE;
    private Boolean isActive = Boolean.TRUE;
    private Date timestamp;
    private String titleRevision;
    private String sourceComponentName;
    private String sourceEntityName;
    private String sourceId;

    /**
     * Leaves timestamp null, unlike the other constructor.
     */
    public ProgressItem() {
    }

    /**
     * A new active item stamped with the current time.
     */
    public ProgressItem(String name, String value, Long titleId, String titleRevision,
            String sourceComponentName, String sourceEntityName, String sourceId) {
        this.name = name;
        this.value = value;
        this.titleId = titleId;
        this.titleRevision = titleRevision;
        this.sourceComponentName = sourceComponentName;
        this.sourceEntityName = sourceEntityName;
        this.sourceId = sourceId;
        // The timestamp is taken when the object is built; getTimestamp returns this same mutable
        // Date instance.
        this.timestamp = new Date();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTitleId() {
        return titleId;
    }

    public void setTitleId(Long titleId) {
        this.titleId = titleId;
    }

    public Long getAssetListId() {
        return assetListId;
    }

    public void setAssetListId(Long assetListId) {
        this.assetListId = assetListId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(Boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitleRevision() {
        return titleRevision;
    }

    public void setTitleRevision(String titleRevision) {
        this.titleRevision = titleRevision;
    }

    public String getSourceComponentName() {
        return sourceComponentName;
    }

    public void setSourceComponentName(String sourceComponentName) {
        this.sourceComponentName = sourceComponentName;
    }

    public String getSourceEntityName() {
        return sourceEntityName;
    }

    public void setSourceEntityName(String sourceEntityName) {
        this.sourceEntityName = sourceEntityName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public String toString() {
        // Leaves out timestamp, revision and source fields; for example "ProgressItem[id=null,
        // titleId=7, assetListId=null, name=encode, value=done, success=true]".
        return "ProgressItem[id=" + id + ", titleId=" + titleId + ", assetListId=" + assetListId + ", name=" + name
                + ", value=" + value + ", success=" + isSuccess + "]";
    }
}
