/*
 * Lookup row of CM_FREQUENCY that pairs a database-generated id with a description of up to 255
 * characters.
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
 * Payment frequency.
 */
@Entity
@Table(name = "CM_FREQUENCY")
public class Frequency implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idFrequency;
    private String description;

    /**
     * The IDENTITY strategy leaves this null on a new instance until the insert returns the
     * generated key.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_FREQUENCY", unique = true, nullable = false)
    public Long getIdFrequency() {
        return this.idFrequency;
    }

    public void setIdFrequency(final Long idFrequency) {
        this.idFrequency = idFrequency;
    }

    @Column(name = "DESCRIPTION", length = 255)
    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }
}
