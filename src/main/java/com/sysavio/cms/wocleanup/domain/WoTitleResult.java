/*
 * Serializable holder pairing a title id with its update date and a row count, filled through
 * setters after the no-argument constructor; the cleaner reads a page marker's row count and
 * update date to set batch boundaries.
 */
package com.sysavio.cms.wocleanup.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * This defines the entity for work order search result.
 */
public class WoTitleResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long titleId;

    private Date updateDate;

    private Long rowCount;

    public WoTitleResult() {
        //no-op
    }

    public Long getTitleId() {
        return titleId;
    }

    public void setTitleId(Long titleId) {
        this.titleId = titleId;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Long getRowCount() {
        return rowCount;
    }

    public void setRowCount(Long rowCount) {
        this.rowCount = rowCount;
    }

    @Override
    public String toString() {
        // Null fields print as "null", because String.format renders a null argument that way even
        // under %d.
        return String.format(
                "WoTitleResult{titleId=%d, updateDate=%s, rowCount=%d}",
                titleId, updateDate, rowCount);
    }
}
