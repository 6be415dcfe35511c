package com.sysavio.cms.services;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;

/**
 * The permission checks that CS2 (title ingest), CS9 (sites), CS10 (MSOs), CS14 (rules), CS16
 * (lookup keys) and CS17 (workflow resources) rest on: a user whose role grants
 * LookupKeyManagement_View and AssetManagement_View reads lookup keys but may not create them,
 * list sites or read an MSO (Sites_View), list rule sets (RulesManagement_View) or the workflow
 * resources (ResourceManagement_View), nor ingest titles (AssetManagement_Create); a request
 * without sign-in is refused by the sign-in filter, a user without any of the asset, work-order
 * or resource view permissions by the basic-auth filter (BasicAuthFilter).
 */
public class ContentRestRulesIT {

    private static final String SUFFIX = Long.toString(System.currentTimeMillis());
    private static final String ROLE = "cs-it-viewer-" + SUFFIX;
    private static final String USER = "cs-it-viewer-" + SUFFIX;
    private static final String PASSWORD = "viewer-pw";

    @BeforeClass
    public static void createViewer() throws Exception {
        RestCall role = RestCall.admin("POST", "/roles", "{\"name\":\"" + ROLE
                + "\",\"permissions\":[\"LookupKeyManagement_View\",\"AssetManagement_View\"]}");
        assertEquals(role.toString(), 200, role.status);
        RestCall keysOnly = RestCall.admin("POST", "/roles", "{\"name\":\"" + ROLE + "-k\",\"permissions\":[\"LookupKeyManagement_View\"]}");
        assertEquals(keysOnly.toString(), 200, keysOnly.status);
        for (String[] made : new String[][] { { USER, ROLE }, { USER + "-k", ROLE + "-k" } }) {
            RestCall user = RestCall.admin("POST", "/users", "{\"userName\":\"" + made[0] + "\",\"password\":\"" + PASSWORD
                    + "\",\"active\":true,\"roleSets\":[\"" + made[1] + "\"]}");
            assertEquals(user.toString(), 200, user.status);
        }
    }

    @AfterClass
    public static void deleteViewer() throws Exception {
        for (String suffix : new String[] { "", "-k" }) {
            RestCall.admin("DELETE", "/users/" + USER + suffix, null);
            RestCall.admin("DELETE", "/roles/" + ROLE + suffix, null);
        }
    }

    private static ContentRest asViewer(String method, String path, String json) throws Exception {
        return ContentRest.call(method, path, USER, PASSWORD, "application/json", json);
    }

    @Test
    public void permissionsOfTheViewer() throws Exception {
        assertEquals(200, asViewer("GET", "/lookupkey/1", null).status);
        assertEquals(403, asViewer("POST", "/lookupkey",
                "{\"LookupKey\":{\"name\":\"NOT-MADE\",\"description\":\"\",\"assetTypes\":[]}}").status);
        assertEquals(403, asViewer("GET", "/v2/content/sites", null).status);
        assertEquals(403, asViewer("GET", "/msos/1", null).status);
        assertEquals(403, asViewer("GET", "/v1/content/rules", null).status);
        assertEquals(403, asViewer("GET", "/resources", null).status);
        assertEquals(403, ContentRest.call("POST", "/v1/content/titles/ingest?providerId=x", USER, PASSWORD,
                "application/xml", "<ADI/>").status);
        assertEquals(401, ContentRest.call("GET", "/lookupkey/1", null, null, "application/json", null).status);
        ContentRest keysOnly = ContentRest.call("GET", "/lookupkey/1", USER + "-k", PASSWORD, "application/json", null);
        assertEquals(keysOnly.toString(), 401, keysOnly.status);
        assertEquals("Caller is unauthorized to execute operation.", keysOnly.body);
    }
}
