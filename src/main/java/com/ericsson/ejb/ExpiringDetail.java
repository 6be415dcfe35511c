package com.ericsson.ejb;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of an expiry reminder: the parent's name, the name and expiry date of the child that
 * expires, and the address of a contact of the parent to notify.
 */
public class ExpiringDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String parentName;
    private final String name;
    private final Date expiryDate;
    private final String email;

    public ExpiringDetail(final String parentName, final String name, final Date expiryDate, final String email) {
        this.parentName = parentName;
        this.name = name;
        this.expiryDate = expiryDate;
        this.email = email;
    }

    public String getParentName() {
        return parentName;
    }

    public String getName() {
        return name;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public String getEmail() {
        return email;
    }
}
