/*
 * Maps CM_MEDIA, a lookup row that pairs a database-generated id with a media type name, which
 * MediaManager keeps unique.
 */
package com.ericsson.ejb;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Delivery media type.
 */
@Entity
@Table(name = "CM_MEDIA")
public class Media implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idMedia;
    private String mediaType;

    /**
     * The database assigns the key on insert; MediaManager treats a null id as a new row when it
     * checks names.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_MEDIA", unique = true, nullable = false)
    public Long getIdMedia() {
        return this.idMedia;
    }

    public void setIdMedia(final Long idMedia) {
        this.idMedia = idMedia;
    }

    /**
     * The mapping puts no unique constraint on this column; MediaManager refuses duplicates
     * instead.
     */
    @Column(name = "MEDIA_TYPE", length = 255)
    public String getMediaType() {
        return this.mediaType;
    }

    public void setMediaType(final String mediaType) {
        this.mediaType = mediaType;
    }
}
