/*
 * Permission names plus static checks against the running application's security object.
 */
package com.sysavio.cms.pmm.client;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

public class PermissionManager {

    public static final String SCHEDULE_VIEW = "Schedules_View";
    public static final String SCHEDULE_MODIFY = "Schedules_Modify";
    public static final String PARTNER_VIEW = "Partners_View";
    public static final String PARTNER_MODIFY = "Partners_Modify";
    public static final String JOB_VIEW = "Jobs_View";
    
    private PermissionManager() {}

    public static final NeptuneSecurity getSecurity() {
        return NeptuneApplication.getApplication().getSecurity();
    }
    
    /**
     * Returns true only when the user holds every listed permission, stopping at the first one
     * missing; with no security object any permission fails, and an empty argument list returns
     * true.
     */
    public static final boolean isAuthorized(String ... permissions) {
        NeptuneSecurity security = getSecurity();
        for (String permission : permissions) {
            boolean hasPermission = security != null && security.isUserInRole(permission);
            if (!hasPermission) {
                return false;
            }
        }
        return true;
    }
}
