package com.ericsson.neptune.security;

import java.io.Serializable;
import java.security.Principal;
import java.util.Set;

/**
 * The signed-in user of a request, kept in the session and in the request attribute
 * "neptune_sso_oauth2_principal": the user name, the access token when the sign-in gave one,
 * and the roles (MODULENAME_PERMISSIONNAME) once they are read.
 */
public class NeptunePrincipal implements Principal, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The name of the session and request attribute that holds the principal.
     */
    public static final String ATTRIBUTE_NAME = "neptune_sso_oauth2_principal";

    private String userName;
    private String token;
    private Set<String> roles;

    public NeptunePrincipal() {
    }

    public NeptunePrincipal(String userName) {
        this.userName = userName;
    }

    @Override
    public String getName() {
        return userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @return the roles of the user, or null while they are not read yet
     */
    public Set<String> getRoles() {
        return roles;
    }

    public void setRoles(Set<String> roles) {
        this.roles = roles;
    }

    @Override
    public String toString() {
        return userName;
    }
}
