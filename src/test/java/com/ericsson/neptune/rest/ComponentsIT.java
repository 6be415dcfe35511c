/*
 * Checks, as the seeded administrator, that the components listing answers 200 with a JSON object
 * whose components array starts the body and holds one named Realm.
 */
package com.ericsson.neptune.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * NP6: GET /cms/services/components lists the components of CMS_COMPONENT.
 */
public class ComponentsIT {

    @Test
    public void listsTheComponents() throws Exception {
        RestCall components = RestCall.admin("GET", "/components", null);
        assertEquals(components.toString(), 200, components.status);
        assertTrue(components.body, components.body.startsWith("{\"components\":[")
                && components.body.contains("\"name\":\"Realm\""));
    }
}
