package com.sysavio.neptune.widgettoolkit.client.application;

import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

/**
 * Client-side permission checks against the roles of the signed-in user. A role is named
 * MODULE_PERMISSION, e.g. Scheduler_View.
 */
public final class ClientAuthorizationManager {

    private ClientAuthorizationManager() {
    }

    /**
     * @return the security of the running application, null before the application has started
     */
    public static NeptuneSecurity getSecurity() {
        NeptuneApplication application = NeptuneApplication.getApplication();
        return (application == null) ? null : application.getSecurity();
    }

    /**
     * @return true if the signed-in user holds every one of the roles; false with no signed-in
     *         user
     */
    public static boolean isAuthorized(String... roles) {
        NeptuneSecurity security = getSecurity();
        if (security == null) {
            return false;
        }
        for (String role : roles) {
            if (!security.isUserInRole(role)) {
                return false;
            }
        }
        return true;
    }
}
