/*
 * Immutable, serializable pair of a licence's id and name; both fields are final and set once by
 * the constructor.
 */
package com.ericsson.extended_interface;

import java.io.Serializable;

/**
 * The id and name of a licence.
 */
public class LicenseKeyName implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long licenseId;
    private final String name;

    /**
     * Either argument may be null; neither is checked.
     */
    public LicenseKeyName(Long licenseId, String name) {
        this.licenseId = licenseId;
        this.name = name;
    }

    public Long getLicenseId() {
        return licenseId;
    }

    public String getName() {
        return name;
    }
}
