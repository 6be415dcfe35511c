/*
 * A serializable bean holding a studio's display name, its organization code and name, a
 * description and a creation date. It has only getters and setters.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;

/**
 * A studio (by display name) that titles may name (metadata configuration list).
 */
public class Studio implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The setters accept any value, including null or empty. Nothing here checks uniqueness or
     * keeps the organization fields consistent with each other.
     */
    private String displayName;
    /**
     * The code and name are independent strings. Setting one never changes the other.
     */
    private String organizationCode;
    private String organizationName;
    private String description;
    /**
     * The same mutable Date instance is shared through the getter and setter.
     */
    private Date createDate;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
