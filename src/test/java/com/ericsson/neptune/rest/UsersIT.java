/*
 * Takes one uniquely named user through its whole life as the administrator: create it, read it
 * with roles, list all users, update it, sign in as the new user, delete it in a finally block,
 * and confirm that reading it gives 404 without its data.
 */
package com.ericsson.neptune.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * NP3: /cms/services/users: create, get with roles, list, update, self (as the new user), delete.
 */
public class UsersIT {

    @Test
    public void createsReadsUpdatesAndDeletesAUser() throws Exception {
        // The millisecond timestamp keeps the user name unique across runs.
        String name = "np-it-user-" + System.currentTimeMillis();
        RestCall created = RestCall.admin("POST", "/users", "{\"userName\":\"" + name
                + "\",\"password\":\"pw-1\",\"firstName\":\"First\",\"active\":true,\"roleSets\":[\"Administrator\"]}");
        assertEquals(created.toString(), 200, created.status);
        try {
            assertTrue(created.body, created.body.contains("User created with id"));

            // detail=roles makes the reply include the user's roles, so Administrator must appear.
            RestCall withRoles = RestCall.admin("GET", "/users/" + name + "?detail=roles", null);
            assertEquals(withRoles.toString(), 200, withRoles.status);
            assertTrue(withRoles.body, withRoles.body.contains(name) && withRoles.body.contains("Administrator"));

            RestCall list = RestCall.admin("GET", "/users/getUsers", null);
            assertEquals(list.toString(), 200, list.status);
            assertTrue(list.body, list.body.contains("\"userName\":\"" + name + "\"")
                    && list.body.contains("\"userName\":\"admin\""));

            // The update body sends no password; the self call below, made with pw-1, shows that
            // the password survived the update.
            RestCall updated = RestCall.admin("PUT", "/users/" + name, "{\"userName\":\"" + name
                    + "\",\"firstName\":\"Changed\",\"active\":true,\"roleSets\":[\"Administrator\"]}");
            assertEquals(updated.toString(), 200, updated.status);
            RestCall read = RestCall.admin("GET", "/users/" + name, null);
            assertTrue(read.body, read.body.contains("\"firstName\":\"Changed\""));

            // Signs in as the new user, not as admin, so /users/self must name that user.
            RestCall self = RestCall.call("GET", "/users/self", name, "pw-1", null);
            assertEquals(self.toString(), 200, self.status);
            assertTrue(self.body, self.body.contains("\"userName\":\"" + name + "\""));
        } finally {
            // The finally block deletes the user even when a middle assertion fails, and it
            // asserts that the delete returns 200.
            RestCall deleted = RestCall.admin("DELETE", "/users/" + name, null);
            assertEquals(deleted.toString(), 200, deleted.status);
        }
        // After deletion the read gives 404, and the error body must not contain the user.
        RestCall gone = RestCall.admin("GET", "/users/" + name, null);
        assertEquals(gone.toString(), 404, gone.status);
        assertFalse(gone.body.contains("\"userName\":\"" + name + "\""));
    }
}
