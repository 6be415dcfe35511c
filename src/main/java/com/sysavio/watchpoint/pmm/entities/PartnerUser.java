package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * Links a user (by user name) to a partner whose titles the user may work on.
 */
public class PartnerUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long partnerId;
    private String userName;
    /** True when the link is one of a parent partner, listed for a child; not stored. */
    private transient boolean inheritedFlag;

    public PartnerUser() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Long partnerId) {
        this.partnerId = partnerId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean getInheritedFlag() {
        return inheritedFlag;
    }

    public void setInheritedFlag(boolean inheritedFlag) {
        this.inheritedFlag = inheritedFlag;
    }

}
