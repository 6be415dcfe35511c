/*
 * Creates one viewer role that grants only SettingsManagement_View and one active user holding it,
 * once for the whole class, then drives the users, roles and settings services either as that
 * viewer or as the administrator and checks the status codes and error texts they answer. Every
 * test relies on the two accounts made in createViewer, and deleteViewer removes them after the
 * last test. Names carry a per-run suffix, so leftovers from an earlier run do not clash with a
 * new one.
 */
package com.ericsson.neptune.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that NP1-NP4 rest on: sign-in refusals, permission checks (a user whose only role
 * grants SettingsManagement_View) and the validation errors of the users, roles and settings
 * services.
 */
public class NeptuneRestRulesIT {

    /**
     * Computed once when the class loads, so ROLE, USER and the inactive user made in a test all
     * share one suffix for the whole run.
     */
    private static final String SUFFIX = Long.toString(System.currentTimeMillis());
    private static final String ROLE = "np-it-viewer-" + SUFFIX;
    /**
     * Same string as ROLE; both creations are asserted to return 200, so the services accept a
     * user and a role with one name.
     */
    private static final String USER = "np-it-viewer-" + SUFFIX;
    private static final String PASSWORD = "viewer-pw";

    /**
     * The role must exist before the user, because the user's roleSets names it; if either call
     * fails, the assertion stops the whole class.
     */
    @BeforeClass
    public static void createViewer() throws Exception {
        RestCall role = RestCall.admin("POST", "/roles", "{\"name\":\"" + ROLE
                + "\",\"permissions\":[\"SettingsManagement_View\"]}");
        assertEquals(role.toString(), 200, role.status);
        RestCall user = RestCall.admin("POST", "/users", "{\"userName\":\"" + USER + "\",\"password\":\"" + PASSWORD
                + "\",\"active\":true,\"roleSets\":[\"" + ROLE + "\"]}");
        assertEquals(user.toString(), 200, user.status);
    }

    /**
     * Removes the user first, while the role it names still exists; results go unchecked, so the
     * teardown carries on even after a failed setup.
     */
    @AfterClass
    public static void deleteViewer() throws Exception {
        RestCall.admin("DELETE", "/users/" + USER, null);
        RestCall.admin("DELETE", "/roles/" + ROLE, null);
    }

    /**
     * Each call sends the viewer's Basic credentials anew, because RestCall keeps no session.
     */
    private static RestCall asViewer(String method, String path, String json) throws Exception {
        return RestCall.call(method, path, USER, PASSWORD, json);
    }

    @Test
    public void signInIsRefusedToInactiveUsersAndUsersWithoutPassword() throws Exception {
        String inactive = "np-it-inactive-" + SUFFIX;
        // The inactive user holds Administrator, so the 401 below can come only from active=false
        // and not from a missing permission.
        RestCall created = RestCall.admin("POST", "/users", "{\"userName\":\"" + inactive
                + "\",\"password\":\"pw\",\"active\":false,\"roleSets\":[\"Administrator\"]}");
        assertEquals(created.toString(), 200, created.status);
        // The finally block deletes the inactive user even when the sign-in assertion fails.
        try {
            assertEquals(401, RestCall.call("GET", "/users/self", inactive, "pw", null).status);
        } finally {
            RestCall.admin("DELETE", "/users/" + inactive, null);
        }
        // the seeded "services" account has no password until one is set
        assertEquals(401, RestCall.call("GET", "/users/self", "services", "", null).status);
    }

    @Test
    public void eachServiceRefusesAUserWithoutItsPermission() throws Exception {
        // These two calls show that the viewer can sign in and that View covers reading, so the
        // 403s below come from permission checks and not from sign-in.
        assertEquals(200, asViewer("GET", "/settings/com.ericsson.cms.neptune.ldap", null).status);
        assertEquals(200, asViewer("GET", "/users/self", null).status);

        // Each write to settings and each users or roles call needs a permission the viewer lacks;
        // that includes changing the viewer's own roles and deleting admin or Administrator.
        assertEquals(403, asViewer("PUT", "/settings/com.ericsson.neptune.it", "{\"a\":\"b\"}").status);
        assertEquals(403, asViewer("PUT", "/settings", "{\"settingGroups\":[]}").status);
        assertEquals(403, asViewer("GET", "/users/getUsers", null).status);
        assertEquals(403, asViewer("GET", "/users/admin?detail=roles", null).status);
        assertEquals(403, asViewer("POST", "/users", "{\"userName\":\"x\",\"roleSets\":[\"Administrator\"]}").status);
        assertEquals(403, asViewer("PUT", "/users/" + USER, "{\"userName\":\"" + USER
                + "\",\"active\":true,\"roleSets\":[\"Administrator\"]}").status);
        assertEquals(403, asViewer("DELETE", "/users/admin", null).status);
        assertEquals(403, asViewer("GET", "/roles/getRoles", null).status);
        assertEquals(403, asViewer("GET", "/roles/getModules", null).status);
        assertEquals(403, asViewer("POST", "/roles", "{\"name\":\"x\"}").status);
        assertEquals(403, asViewer("DELETE", "/roles/Administrator", null).status);
        // still there
        assertEquals(200, RestCall.admin("GET", "/users/admin", null).status);
        assertEquals(200, RestCall.admin("GET", "/roles/Administrator", null).status);
    }

    @Test
    public void usersServiceRefusesInvalidInput() throws Exception {
        // A user with no roleSets is refused with 400 and this message.
        RestCall noRoles = RestCall.admin("POST", "/users", "{\"userName\":\"np-it-x-" + SUFFIX + "\"}");
        assertEquals(noRoles.toString(), 400, noRoles.status);
        assertTrue(noRoles.body, noRoles.body.contains("roleset cannot be empty"));

        // One known and one unknown role give 500, and the message names only the unknown one.
        RestCall unknownRole = RestCall.admin("POST", "/users", "{\"userName\":\"np-it-x-" + SUFFIX
                + "\",\"roleSets\":[\"Administrator\",\"np-no-such-role\"]}");
        assertEquals(unknownRole.toString(), 500, unknownRole.status);
        assertTrue(unknownRole.body, unknownRole.body.contains("invalid: np-no-such-role"));

        // Creating a user named like the existing admin gives 500 with "exists already".
        RestCall duplicate = RestCall.admin("POST", "/users", "{\"userName\":\"admin\",\"roleSets\":[\"Administrator\"]}");
        assertEquals(duplicate.toString(), 500, duplicate.status);
        assertTrue(duplicate.body, duplicate.body.contains("exists already"));

        // A cut-off JSON body is refused with 400.
        assertEquals(400, RestCall.admin("POST", "/users", "{\"userName\":").status);
        // The body's id does not belong to the user named in the path, so the update answers 404.
        RestCall otherId = RestCall.admin("PUT", "/users/" + USER, "{\"id\":987654321,\"userName\":\"" + USER
                + "\",\"roleSets\":[\"" + ROLE + "\"]}");
        assertEquals(otherId.toString(), 404, otherId.status);
        assertEquals(404, RestCall.admin("PUT", "/users/np-no-such-user", "{\"userName\":\"x\"}").status);
        assertEquals(404, RestCall.admin("DELETE", "/users/np-no-such-user", null).status);
        assertEquals(404, RestCall.admin("GET", "/users/np-no-such-user", null).status);
        assertEquals("unknown query parameters are refused", 403,
                RestCall.admin("GET", "/users/getUsers?other=1", null).status);
    }

    @Test
    public void rolesServiceRefusesInvalidInput() throws Exception {
        // The same input rules as for users: truncated JSON gives 400, and a mismatched id or an
        // unknown role name gives 404 for update, delete and read.
        assertEquals(400, RestCall.admin("POST", "/roles", "{\"name\":").status);
        RestCall otherId = RestCall.admin("PUT", "/roles/" + ROLE, "{\"id\":987654321,\"name\":\"" + ROLE + "\"}");
        assertEquals(otherId.toString(), 404, otherId.status);
        assertEquals(404, RestCall.admin("PUT", "/roles/np-no-such-role", "{\"name\":\"x\"}").status);
        assertEquals(404, RestCall.admin("DELETE", "/roles/np-no-such-role", null).status);
        assertEquals(404, RestCall.admin("GET", "/roles/np-no-such-role", null).status);
    }

    @Test
    public void settingsServiceRefusesInvalidInput() throws Exception {
        // Malformed JSON is answered 400 with a message key rather than text, and an unknown group
        // gives 404 with its own key.
        RestCall malformed = RestCall.admin("PUT", "/settings/com.ericsson.neptune.it", "{\"a\":");
        assertEquals(malformed.toString(), 400, malformed.status);
        assertTrue(malformed.body, malformed.body.contains("neptune.rest.json.not.well.formated"));
        RestCall missing = RestCall.admin("GET", "/settings/np.no.such.group", null);
        assertEquals(missing.toString(), 404, missing.status);
        assertTrue(missing.body, missing.body.contains("neptune.rest.settinggroup.not.exist"));
    }
}
