/*
 * Maps a row of CM_DEVICE: a named device tied to one Platform through ID_PLATFORM. The device
 * owns that foreign key, so setPlatform decides which platform a stored device belongs to.
 */
package com.ericsson.ejb;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Device of a platform.
 */
@Entity
@Table(name = "CM_DEVICE")
public class Device implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idDevice;
    private String deviceName;
    private Platform platform;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_DEVICE", unique = true, nullable = false)
    public Long getIdDevice() {
        return this.idDevice;
    }

    public void setIdDevice(final Long idDevice) {
        this.idDevice = idDevice;
    }

    @Column(name = "DEVICE_NAME", length = 255)
    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * The platform loads lazily, so on a detached device getPlatform may return an uninitialised
     * proxy that fails when read outside the session. No cascade is set, so the platform must
     * already be persisted or be saved separately.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_PLATFORM")
    public Platform getPlatform() {
        return this.platform;
    }

    public void setPlatform(final Platform platform) {
        this.platform = platform;
    }
}
