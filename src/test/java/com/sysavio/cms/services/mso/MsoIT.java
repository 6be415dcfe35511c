package com.sysavio.cms.services.mso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;
import com.sysavio.cms.services.ContentRest;

/**
 * CS10: MSOs through the content services REST (msos, XML): an MSO is created, read back with its
 * sites (none), deleted, and then not found. Runs only while the administrator holds the Sites_*
 * permissions (a module provider must publish them).
 */
public class MsoIT {

    private static final String XML = "application/xml";

    @Test
    public void msoCreateReadDelete() throws Exception {
        assumeTrue("the Sites permissions are published",
                RestCall.admin("GET", "/users/self", null).body.contains("Sites_Create"));
        String name = "it-mso-" + System.currentTimeMillis();
        ContentRest created = ContentRest.call("POST", "/msos", "admin", "admin", XML,
                "<mso xmlns=\"http://satv.ericsson.org/cms/services\"><name>" + name
                        + "</name><description>made by MsoIT</description></mso>");
        assertEquals(created.toString(), 200, created.status);
        String id = created.body.replaceFirst("(?s).*/msos/(\\d+)\".*", "$1");

        ContentRest read = ContentRest.call("GET", "/msos/" + id, "admin", "admin", XML, null);
        assertEquals(read.toString(), 200, read.status);
        assertTrue(read.body, read.body.contains("<name>" + name + "</name>"));
        ContentRest sites = ContentRest.call("GET", "/msos/" + id + "/sites", "admin", "admin", XML, null);
        assertEquals(sites.toString(), 200, sites.status);

        assertEquals(200, ContentRest.call("DELETE", "/msos/" + id, "admin", "admin", XML, null).status);
        ContentRest gone = ContentRest.call("GET", "/msos/" + id, "admin", "admin", XML, null);
        assertEquals(gone.toString(), 404, gone.status);
        assertTrue(gone.body, gone.body.contains("MSO not found"));
    }
}
