/*
 * Checks that the caller holds every given permission, fetching the authorization service anew on
 * each check; isAuthorized turns a failed check into an AuthorizationException.
 */
package com.sysavio.cms.services;

import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;

import org.jboss.security.authorization.AuthorizationException;

public class Authorizer {
    /**
     * Stops at the first permission the service denies; with no permissions passed, the loop is
     * skipped and the result is true.
     */
    public static boolean hasPermission(String...permissions) {
        IAuthorizationService authorizationService = (IAuthorizationService)InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
        for (String permission : permissions) {

            if (!authorizationService.isAuthorized(permission)) {
                return false;
            }
        }
        return true;
    }

    public static void isAuthorized(String...permissions) throws AuthorizationException {
        if (!hasPermission(permissions)) {
            throw new AuthorizationException("Caller is unauthorized.");
        }
    }
}
