/*
 * Maps CM_META_FORMAT, a lookup row that pairs a database-generated id with a metadata format
 * name, which MetaFormatManager keeps unique.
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
 * Metadata format of the delivered media.
 */
@Entity
@Table(name = "CM_META_FORMAT")
public class MetaFormat implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idMetaFormat;
    private String metaFormat;

    /**
     * Null until the database assigns it on insert; MetaFormatManager compares this id to tell an
     * edit of the same row from a clash with another row.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_META_FORMAT", unique = true, nullable = false)
    public Long getIdMetaFormat() {
        return this.idMetaFormat;
    }

    public void setIdMetaFormat(final Long idMetaFormat) {
        this.idMetaFormat = idMetaFormat;
    }

    /**
     * Up to 255 characters, with no unique constraint in the mapping.
     */
    @Column(name = "META_FORMAT", length = 255)
    public String getMetaFormat() {
        return this.metaFormat;
    }

    public void setMetaFormat(final String metaFormat) {
        this.metaFormat = metaFormat;
    }
}
