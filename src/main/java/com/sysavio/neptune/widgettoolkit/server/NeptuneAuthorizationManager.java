package com.sysavio.neptune.widgettoolkit.server;

import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException;

/**
 * Permission checks of the remote services against the authorization service, for the user of
 * the current call.
 */
public final class NeptuneAuthorizationManager {

    private static final String AUTHORIZATION_SERVICE = "cms/AuthorizationService/local";

    private NeptuneAuthorizationManager() {
    }

    /**
     * @return the authorization service
     */
    public static IAuthorizationService getAuthorizationService() {
        return InjectionUtil.injectInstance(AUTHORIZATION_SERVICE, IAuthorizationService.class);
    }

    /**
     * Guards a service method: the user must hold every one of the roles.
     *
     * @param roles permissions, MODULENAME_PERMISSIONNAME
     * @return true when the user holds them all
     * @throws InsufficientRolesException when the user lacks one of them
     */
    public static boolean isAuthorized(String... roles) throws InsufficientRolesException {
        if (!hasPermission(roles)) {
            throw new InsufficientRolesException();
        }
        return true;
    }

    /**
     * @param roles permissions, MODULENAME_PERMISSIONNAME
     * @return true if the user holds every one of them
     */
    public static boolean hasPermission(String... roles) {
        IAuthorizationService service = getAuthorizationService();
        if (roles == null) {
            return true;
        }
        for (String role : roles) {
            if (!service.isAuthorized(role)) {
                return false;
            }
        }
        return true;
    }
}
