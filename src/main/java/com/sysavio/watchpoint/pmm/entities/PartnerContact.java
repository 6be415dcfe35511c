/*
 * Holds a partner's contact person: first and last name, e-mail and a back reference to the
 * partner, as plain fields with getters and setters.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * The contact person of a partner.
 */
public class PartnerContact implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Partner partner;
    private String firstName;
    private String lastName;
    private String email;

    public PartnerContact() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Partner getPartner() {
        return partner;
    }

    /**
     * Only this side of the link is set here; Partner.setContact is a separate call, so both must
     * be made to join the two objects.
     */
    public void setPartner(Partner partner) {
        this.partner = partner;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Partner.getValue returns this for the "EmailId" property.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
