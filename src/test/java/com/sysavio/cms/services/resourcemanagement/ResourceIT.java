package com.sysavio.cms.services.resourcemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;
import com.sysavio.cms.services.ContentRest;

/**
 * CS17: the workflow resources (GET resources, JSON) are paged from the workflow engine's REST API
 * (the stand-in on port 7070): each carries its name, states and type. Runs only while the
 * administrator holds ResourceManagement_View (a module provider must publish it).
 */
public class ResourceIT {

    @Test
    public void resourcesOfTheWorkflowEngine() throws Exception {
        assumeTrue("ResourceManagement_View is published",
                RestCall.admin("GET", "/users/self", null).body.contains("ResourceManagement_View"));
        ContentRest resources = ContentRest.admin("GET", "/resources", null);
        assertEquals(resources.toString(), 200, resources.status);
        JSONObject first = new JSONArray(resources.body).getJSONObject(0);
        for (String key : new String[] { "name", "operationalState", "adminState", "resourceType" }) {
            assertEquals(resources.body, true, first.has(key));
        }
    }
}
