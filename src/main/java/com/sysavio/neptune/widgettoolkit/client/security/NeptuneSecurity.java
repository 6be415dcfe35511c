package com.sysavio.neptune.widgettoolkit.client.security;

import java.util.HashSet;
import java.util.Set;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The signed-in user of the console and the roles that the user holds. A role is named
 * MODULE_PERMISSION, e.g. UserManagement_View.
 */
public class NeptuneSecurity implements IsSerializable {

    private String username;

    private Set<String> roles = new HashSet<String>();

    public NeptuneSecurity() {
    }

    public NeptuneSecurity(String username, Set<String> roles) {
        this.username = username;
        if (roles != null) {
            this.roles = new HashSet<String>(roles);
        }
    }

    public String getUsername() {
        return username;
    }

    public boolean isUserInRole(String role) {
        return role != null && roles.contains(role);
    }

    public Set<String> getRoles() {
        return new HashSet<String>(roles);
    }
}
