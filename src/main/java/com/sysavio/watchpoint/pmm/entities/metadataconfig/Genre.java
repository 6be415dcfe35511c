/*
 * A serializable bean holding a genre's text, a description and a creation date. It has getters
 * and setters only and no validation, so any field may be null.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;

/**
 * A genre that titles may name (metadata configuration list).
 */
public class Genre implements Serializable {
    private static final long serialVersionUID = 1L;

    private String genre;
    private String description;
    /**
     * The getter and setter share one mutable Date, so changing it outside changes this bean.
     */
    private Date createDate;

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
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
