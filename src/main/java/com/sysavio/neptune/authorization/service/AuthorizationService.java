/*
 * Both isAuthorized methods come down to a lookup in getRoles. getRoles finds the user through
 * getPrincipal, which tries SecurityInfo first and then the EJB session context. Roles come from
 * AuthorizationModule only when the principal has none cached yet.
 */
package com.sysavio.neptune.authorization.service;

import com.ericsson.neptune.rest.authorization.AuthorizationModule;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.sysavio.neptune.util.SecurityInfo;

import java.security.Principal;
import java.util.Collections;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.EJBException;
import javax.ejb.Local;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Checks the permissions of the signed-in user of the current request (the principal that the
 * sign-in put in "neptune_sso_oauth2_principal"), else of the container's caller. The roles of
 * a user are the MODULENAME_PERMISSIONNAME strings that the user's roles grant; they are read
 * once and kept in the principal.
 */
@Stateless
@Local(IAuthorizationService.class)
public class AuthorizationService implements IAuthorizationService {

    private static final Logger logger = Logger.getLogger(AuthorizationService.class);

    private static final String ANONYMOUS = "anonymous";

    @Resource
    private SessionContext sessionContext;

    @Override
    public boolean isAuthorized(String role) {
        // A null role returns false without resolving the user or the roles.
        return role != null && getRoles().contains(role);
    }

    @Override
    public boolean isAuthorized(String moduleName, String permissionName) {
        // For example ("AssetManagement", "View") is checked as "AssetManagement_View".
        return isAuthorized(moduleName + "_" + permissionName);
    }

    @Override
    public String getUserName() {
        Principal principal = getPrincipal();
        return principal == null ? null : principal.getName();
    }

    private Set<String> getRoles() {
        Principal principal = getPrincipal();
        // With no user, the set is empty and every permission check returns false.
        if (principal == null || principal.getName() == null) {
            return Collections.emptySet();
        }
        // Cached roles are reused; the lookup below runs only while the principal's role set is
        // still null.
        if (principal instanceof NeptunePrincipal && ((NeptunePrincipal) principal).getRoles() != null) {
            return ((NeptunePrincipal) principal).getRoles();
        }
        Set<String> roles;
        try {
            roles = AuthorizationModule.getRoles(principal.getName());
        } catch (Exception e) {
            // A failed lookup is wrapped and thrown, so isAuthorized fails with an exception
            // rather than returning false.
            throw new EJBException("Cannot read the roles of " + principal.getName(), e);
        }
        // Only a NeptunePrincipal can keep the roles. Any other principal is looked up again on
        // every check.
        if (principal instanceof NeptunePrincipal) {
            ((NeptunePrincipal) principal).setRoles(roles);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Roles of " + principal.getName() + ": " + roles);
        }
        return roles;
    }

    private Principal getPrincipal() {
        Principal principal = SecurityInfo.getCallerPrincipal();
        if (principal != null) {
            return principal;
        }
        try {
            // getCallerPrincipal throws IllegalStateException outside a call context, and that is
            // treated as no user.
            principal = sessionContext == null ? null : sessionContext.getCallerPrincipal();
        } catch (IllegalStateException e) {
            principal = null;
        }
        // The container's unauthenticated name "anonymous" counts as no user, so getUserName then
        // returns null.
        if (principal == null || ANONYMOUS.equals(principal.getName())) {
            return null;
        }
        return principal;
    }
}
