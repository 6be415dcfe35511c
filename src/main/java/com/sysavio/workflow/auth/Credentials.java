package com.sysavio.workflow.auth;

import java.io.Serializable;
import java.security.Principal;
import java.util.Set;

/**
 * What a signed-in user may do: the roles given to the user, the permissions these roles hold and
 * the actions (request paths) these permissions open.
 */
public class Credentials implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Principal principal;
    private final Set<String> roles;
    private final Set<String> permissions;
    private final Set<String> actions;

    public Credentials(Principal principal, Set<String> roles, Set<String> permissions, Set<String> actions) {
        this.principal = principal;
        this.roles = roles;
        this.permissions = permissions;
        this.actions = actions;
    }

    public Principal getPrincipal() {
        return principal;
    }

    public Set<String> getRoles() {
        return roles;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    /** The request paths the user may reach. */
    public Set<String> getActions() {
        return actions;
    }
}
