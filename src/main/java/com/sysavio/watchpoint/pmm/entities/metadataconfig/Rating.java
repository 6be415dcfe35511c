/*
 * A serializable bean for one rating within a rating system: a boxed id, the rating text, the
 * system's name, a description and a creation date. It has getters and setters only, with no
 * validation.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;

/**
 * A rating of a rating system (e.g. PG-13 of MPAA) that titles may name (metadata configuration list).
 */
public class Rating implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so this is null until it is assigned.
     */
    private Long id;
    private String rating;
    /**
     * Only plain text is stored. Nothing here ties a rating to a known system or checks the pair.
     */
    private String ratingSystem;
    private String description;
    /**
     * Kept by reference, so the getter returns the same mutable Date the setter received.
     */
    private Date createDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRatingSystem() {
        return ratingSystem;
    }

    public void setRatingSystem(String ratingSystem) {
        this.ratingSystem = ratingSystem;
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
