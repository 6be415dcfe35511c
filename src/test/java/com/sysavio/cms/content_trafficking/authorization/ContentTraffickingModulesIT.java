package com.sysavio.cms.content_trafficking.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.neptune.rest.RestCall;

import org.junit.Test;

/**
 * PM32: the PMM permission modules (Partners, Schedules, Jobs of pmm/auth.xml) come from
 * ContentTraffickingModuleProvider only under the planning licence; the licence is refused, so
 * the administrator role, which is granted every permission of the modules there are, holds none
 * of them while it holds the other components' permissions.
 */
public class ContentTraffickingModulesIT {

    @Test
    public void withoutThePlanningLicenceNoPmmPermissionIsGranted() throws Exception {
        RestCall roles = RestCall.admin("GET", "/roles", null);
        assertEquals(roles.body, 200, roles.status);
        assertTrue(roles.body, roles.body.contains("\"ContentClassManagement_Create\""));
        for (String module : new String[] { "Partners_", "Schedules_", "Jobs_" }) {
            assertFalse(module + " in " + roles.body, roles.body.contains("\"" + module));
        }
    }
}
