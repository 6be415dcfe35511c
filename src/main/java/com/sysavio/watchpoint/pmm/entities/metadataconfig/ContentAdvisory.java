/*
 * A serializable bean holding a content advisory's text, a description and a creation date. It has
 * only getters and setters and does no checks, so any field may be null.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;

/**
 * A content advisory that titles may name (metadata configuration list).
 */
public class ContentAdvisory implements Serializable {
    /**
     * Kept fixed at 1, so serialized forms stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String contentAdvisory;
    private String description;
    /**
     * The getter and setter share one mutable Date instance, so no copy is made.
     */
    private Date createDate;

    public String getContentAdvisory() {
        return contentAdvisory;
    }

    public void setContentAdvisory(String contentAdvisory) {
        this.contentAdvisory = contentAdvisory;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
