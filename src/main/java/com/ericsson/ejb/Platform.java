/*
 * Maps CM_PLATFORM, a platform with a description and the Device rows that point back to it; the
 * Device side holds the foreign key.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Delivery platform.
 */
@Entity
@Table(name = "CM_PLATFORM")
public class Platform implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idPlatform;
    private String description;
    /**
     * Starts as an empty set, so a new Platform can collect devices before it is persisted.
     */
    private Set<Device> devices = new HashSet<Device>(0);

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_PLATFORM", unique = true, nullable = false)
    public Long getIdPlatform() {
        return this.idPlatform;
    }

    public void setIdPlatform(final Long idPlatform) {
        this.idPlatform = idPlatform;
    }

    @Column(name = "DESCRIPTION", length = 255)
    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * mappedBy makes Device's platform property the owner of the link, so adding a Device here
     * stores nothing unless that Device's platform is set too; CascadeType.ALL carries persist,
     * merge and remove to the devices, so removing a Platform removes them as well.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "platform", cascade = CascadeType.ALL)
    public Set<Device> getDevices() {
        return this.devices;
    }

    public void setDevices(final Set<Device> devices) {
        this.devices = devices;
    }
}
