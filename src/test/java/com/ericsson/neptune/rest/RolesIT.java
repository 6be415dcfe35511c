/*
 * Takes one uniquely named role through its whole life as the administrator: list the modules,
 * create the role, read it, list all roles, update it, check the update through the
 * deep-permission listing, delete it in a finally block, and confirm it is gone with 404.
 */
package com.ericsson.neptune.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * NP4: /cms/services/roles: modules, create, get, list, update, delete.
 */
public class RolesIT {

    @Test
    public void createsReadsUpdatesAndDeletesARole() throws Exception {
        RestCall modules = RestCall.admin("GET", "/roles/getModules", null);
        assertEquals(modules.toString(), 200, modules.status);
        assertTrue(modules.body, modules.body.contains("\"name\":\"UserManagement\""));

        // The millisecond timestamp keeps the role name unique across runs.
        String name = "np-it-role-" + System.currentTimeMillis();
        RestCall created = RestCall.admin("POST", "/roles", "{\"name\":\"" + name
                + "\",\"description\":\"first\",\"permissions\":[\"SettingsManagement_View\"]}");
        assertEquals(created.toString(), 200, created.status);
        // The finally block deletes the role even when a middle assertion fails, and it asserts
        // that the delete returns 200.
        try {

            RestCall read = RestCall.admin("GET", "/roles/" + name, null);
            assertEquals(read.toString(), 200, read.status);
            assertTrue(read.body, read.body.contains("SettingsManagement_View") && read.body.contains("first"));

            RestCall list = RestCall.admin("GET", "/roles/getRoles", null);
            assertEquals(list.toString(), 200, list.status);
            assertTrue(list.body, list.body.contains(name) && list.body.contains("Administrator"));

            RestCall updated = RestCall.admin("PUT", "/roles/" + name, "{\"name\":\"" + name
                    + "\",\"description\":\"second\",\"permissions\":[\"SettingsManagement_View\",\"SettingsManagement_Modify\"]}");
            assertEquals(updated.toString(), 200, updated.status);
            // The update is verified through getRolesNdeepPerm: both the new description and the
            // added Modify permission must appear there.
            RestCall deep = RestCall.admin("GET", "/roles/getRolesNdeepPerm", null);
            assertEquals(deep.toString(), 200, deep.status);
            assertTrue(deep.body, deep.body.contains("second") && deep.body.contains("SettingsManagement_Modify"));
        } finally {
            RestCall deleted = RestCall.admin("DELETE", "/roles/" + name, null);
            assertEquals(deleted.toString(), 200, deleted.status);
        }
        // Runs only when the delete succeeded; reading the deleted role must now give 404.
        assertEquals(404, RestCall.admin("GET", "/roles/" + name, null).status);
    }
}
