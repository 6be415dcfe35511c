/*
 * Holds one role as a plain mutable bean for JSON binding; because unknown properties are ignored,
 * a reply with extra fields still reads into it. Setters store values unchecked and uncopied.
 */
package com.ericsson.neptune.rest.json;

import java.util.Set;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A role as the roles service reads and writes it in JSON, with its permission names (MODULE_PERMISSION).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Role {

    private Long id;

    private String name;

    private String description;

    /**
     * Primitive, so a JSON reply without it leaves false.
     */
    private boolean hidden;

    /**
     * Names in the MODULE_PERMISSION form; the set is kept as given and is null until set.
     */
    private Set<String> permissions;

    /**
     * Primitive, so it reads as 0 when the JSON omits it.
     */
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

    public Set<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(Set<String> permissions) {
        this.permissions = permissions;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

}
