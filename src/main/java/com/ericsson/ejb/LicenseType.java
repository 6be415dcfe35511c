/*
 * Maps CM_LICENSE_TYPE, a lookup row that pairs a database-generated id with a type name.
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
 * Type of licence.
 */
@Entity
@Table(name = "CM_LICENSE_TYPE")
public class LicenseType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idType;
    private String type;

    /**
     * IDENTITY lets the database assign the key on insert, so a new instance has a null id until
     * it is persisted and flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_TYPE", unique = true, nullable = false)
    public Long getIdType() {
        return this.idType;
    }

    public void setIdType(final Long idType) {
        this.idType = idType;
    }

    /**
     * Optional text of at most 255 characters.
     */
    @Column(name = "TYPE", length = 255)
    public String getType() {
        return this.type;
    }

    public void setType(final String type) {
        this.type = type;
    }
}
