/*
 * Holds one role row, the permissions it grants and a user count; roles compare by name, so two
 * objects with the same name count as one role in a set, even with different ids.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A role (table CMS_ROLE) and the permissions it grants (CMS_ROLEPERMISSIONS).
 */
public class Role implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String description;

    private boolean hidden;

    /**
     * Starts empty; as a HashSet it relies on Permission's id-based equality, so permissions
     * without ids are all kept.
     */
    private Set<Permission> permissions = new HashSet<Permission>();

    private int userCount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Set<Permission> getPermissions() {
        return permissions;
    }

    public void setPermissions(Set<Permission> permissions) {
        this.permissions = permissions;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /**
     * The key by which the role manager finds the role: its id.
     */
    public Long getRoleKey() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Role)) {
            return false;
        }
        Role other = (Role) obj;
        // With a name, the name alone decides: "Admin" with id 1 equals "Admin" with id 2. Without
        // a name, both names must be null and the ids set and equal.
        return name == null ? other.name == null && id != null && id.equals(other.id) : name.equals(other.name);
    }

    @Override
    public int hashCode() {
        // Hashes the name only, 0 when it is null, so nameless roles share one bucket and equals
        // then compares ids.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

}
