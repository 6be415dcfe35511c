package com.sysavio.cms.services;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;

/**
 * The permission checks that CS2 (title ingest), CS9 (sites), CS10 (MSOs), CS14 (rules), CS16
 * (lookup keys) and CS17 (workflow resources) rest on: a user whose only role grants
 * LookupKeyManagement_View reads lookup keys but may not create them, list sites or read an MSO
 * (Sites_View), list rule sets (RulesManagement_View) or the workflow resources
 * (ResourceManagement_View), nor ingest titles (AssetManagement_Create); a request without
 * sign-in is refused by the sign-in filter.
 */
public class ContentRestRulesIT {

    private static final String SUFFIX = Long.toString(System.currentTimeMillis());
    private static final String ROLE = "cs-it-viewer-" + SUFFIX;
    private static final String USER = "cs-it-viewer-" + SUFFIX;
    private static final String PASSWORD = "viewer-pw";

    @BeforeClass
    public static void createViewer() throws Exception {
        RestCall role = RestCall.admin("POST", "/roles", "{\"name\":\"" + ROLE
                + "\",\"permissions\":[\"LookupKeyManagement_View\"]}");
        assertEquals(role.toString(), 200, role.status);
        RestCall user = RestCall.admin("POST", "/users", "{\"userName\":\"" + USER + "\",\"password\":\"" + PASSWORD
                + "\",\"active\":true,\"roleSets\":[\"" + ROLE + "\"]}");
        assertEquals(user.toString(), 200, user.status);
    }

    @AfterClass
    public static void deleteViewer() throws Exception {
        RestCall.admin("DELETE", "/users/" + USER, null);
        RestCall.admin("DELETE", "/roles/" + ROLE, null);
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
    }
}
