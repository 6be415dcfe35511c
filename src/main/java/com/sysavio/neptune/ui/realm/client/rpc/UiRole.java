/*
 * Carries one role between the server and the Admin client as plain fields that GWT RPC can
 * serialize. The server fills it in toUi and reads name, description and permissions back in copy.
 * Permissions travel as strings, not objects, and the list starts empty rather than null, so
 * readers can iterate it without a check.
 */
package com.sysavio.neptune.ui.realm.client.rpc;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A role as the Admin screens show and edit it, with the permissions it grants
 * (MODULE_PERMISSION).
 */
public class UiRole implements IsSerializable {

    private Long id;

    private String name;

    private String description;

    /**
     * Number of users holding the role, filled by the server; deleteRole refuses while it is above
     * zero, and copy never writes it back.
     */
    private int userCount;

    private List<String> permissions = new ArrayList<String>();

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

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }
}
