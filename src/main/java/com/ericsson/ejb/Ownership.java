/*
 * Maps CM_OWNERSHIP, a lookup row that pairs a database-generated id with an ownership name.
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
 * Ownership of the delivered media.
 */
@Entity
@Table(name = "CM_OWNERSHIP")
public class Ownership implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idOwnership;
    private String ownership;

    /**
     * IDENTITY generation: the database fills this key during insert, so it stays null on an
     * instance that has not yet been persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_OWNERSHIP", unique = true, nullable = false)
    public Long getIdOwnership() {
        return this.idOwnership;
    }

    public void setIdOwnership(final Long idOwnership) {
        this.idOwnership = idOwnership;
    }

    /**
     * Optional name of at most 255 characters; the mapping does not require it to be unique.
     */
    @Column(name = "OWNERSHIP", length = 255)
    public String getOwnership() {
        return this.ownership;
    }

    public void setOwnership(final String ownership) {
        this.ownership = ownership;
    }
}
