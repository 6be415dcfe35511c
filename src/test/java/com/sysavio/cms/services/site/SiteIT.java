package com.sysavio.cms.services.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;
import com.sysavio.cms.services.ContentRest;

/**
 * CS9: sites through the content services REST: a logical site is created (v2/content/sites,
 * XML), read back (v2), updated (v2) and deleted (v1), after which it is not found. Runs only while the
 * administrator holds the Sites_* permissions (a module provider must publish them).
 */
public class SiteIT {

    private static final String XML = "application/xml";

    @Test
    public void logicalSiteCreateReadDelete() throws Exception {
        RestCall self = RestCall.admin("GET", "/users/self", null);
        assumeTrue("the Sites permissions are published", self.body.contains("Sites_Create"));
        String name = "it-site-" + System.currentTimeMillis();
        ContentRest created = ContentRest.call("POST", "/v2/content/sites", "admin", "admin", XML,
                "<logicalSite xmlns=\"http://satv.ericsson.org/cms/services\"><name>" + name + "</name><externalID>"
                        + name + "</externalID><activated>false</activated><partner><providerId>it</providerId>"
                        + "<firstName>Ann</firstName><lastName>Lee</lastName><email>ann@example.com</email></partner>"
                        + "</logicalSite>");
        assertEquals(created.toString(), 200, created.status);
        String id = created.body.replaceFirst("(?s).*/v2/content/sites/(\\d+)\".*", "$1");

        ContentRest read = ContentRest.call("GET", "/v2/content/sites/" + id, "admin", "admin", XML, null);
        assertEquals(read.toString(), 200, read.status);
        assertTrue(read.body, read.body.contains("<name>" + name + "</name>"));
        assertTrue(read.body, read.body.contains("<email>ann@example.com</email>"));

        // updated with its own external id and another partner (the partner the site stands for)
        ContentRest updated = ContentRest.call("PUT", "/v2/content/sites/" + id, "admin", "admin", XML,
                "<logicalSite xmlns=\"http://satv.ericsson.org/cms/services\"><name>" + name + "</name><externalID>"
                        + name + "</externalID><description>changed</description><activated>false</activated><partner>"
                        + "<providerId>it-" + name + "</providerId><firstName>Bob</firstName><lastName>Lee</lastName>"
                        + "<email>bob@example.com</email></partner></logicalSite>");
        assertEquals(updated.toString(), 200, updated.status);
        String reread = ContentRest.call("GET", "/v2/content/sites/" + id, "admin", "admin", XML, null).body;
        assertTrue(reread, reread.contains("<description>changed</description>") && reread.contains("<email>bob@example.com</email>"));

        // the same external id is refused
        ContentRest twice = ContentRest.call("POST", "/v2/content/sites", "admin", "admin", XML,
                "<logicalSite xmlns=\"http://satv.ericsson.org/cms/services\"><name>" + name + "-2</name><externalID>"
                        + name + "</externalID><activated>false</activated></logicalSite>");
        assertEquals(twice.toString(), 400, twice.status);

        assertEquals(204, ContentRest.call("DELETE", "/v1/content/sites/" + id, "admin", "admin", XML, null).status);
        assertEquals(404, ContentRest.call("GET", "/v2/content/sites/" + id, "admin", "admin", XML, null).status);
    }

    /**
     * CS9: a distribution site is created over REST (v2, XML) with a metadata format that a
     * specification other than TTV writes from TTV (the ECMF plug-in), a file lookup key made
     * through the lookup key REST and an engine template without required variables; it is then
     * updated with another partner contact.
     */
    @Test
    public void distributionSiteCreateAndUpdate() throws Exception {
        String name = "it-dsite-" + System.currentTimeMillis();
        ContentRest key = ContentRest.admin("POST", "/lookupkey", "{\"LookupKey\":{\"name\":\"" + name
                + "\",\"description\":\"made by SiteIT\",\"assetTypes\":[\"Movie\"]}}");
        assertEquals(key.toString(), 200, key.status);
        String site = "<distributionSite xmlns=\"http://satv.ericsson.org/cms/services\"><name>" + name + "</name><externalID>"
                + name + "</externalID><activated>false</activated><partner><providerId>it-" + name + "</providerId>"
                + "<firstName>Ann</firstName><lastName>Lee</lastName><email>%s</email></partner><distributionOption>AUTOMATIC"
                + "</distributionOption><metadataFormat>ECMF</metadataFormat><distributionConfiguration>Housekeeping"
                + "</distributionConfiguration><alertDelayPeriod>10</alertDelayPeriod><lookupKeys><lookupKey>Movie-" + name
                + "</lookupKey></lookupKeys></distributionSite>";
        ContentRest created = ContentRest.call("POST", "/v2/content/sites", "admin", "admin", XML,
                String.format(site, "ann@example.com"));
        assertEquals(created.toString(), 200, created.status);
        String id = created.body.replaceFirst("(?s).*/v2/content/sites/(\\d+)\".*", "$1");
        ContentRest updated = ContentRest.call("PUT", "/v2/content/sites/" + id, "admin", "admin", XML,
                String.format(site, "bob@example.com"));
        assertEquals(updated.toString(), 200, updated.status);
        String read = ContentRest.call("GET", "/v2/content/sites/" + id, "admin", "admin", XML, null).body;
        assertTrue(read, read.contains("<metadataFormat>ECMF</metadataFormat>") && read.contains("<email>bob@example.com</email>"));
        assertEquals(204, ContentRest.call("DELETE", "/v1/content/sites/" + id, "admin", "admin", XML, null).status);
    }

    /** CS9: a distribution site whose associated resource names no group is refused with its message. */
    @Test
    public void anAssociatedResourceWithoutGroupIsReported() throws Exception {
        String name = "it-gsite-" + System.currentTimeMillis();
        ContentRest created = ContentRest.call("POST", "/v2/content/sites", "admin", "admin", XML,
                "<distributionSite xmlns=\"http://satv.ericsson.org/cms/services\"><name>" + name + "</name><externalID>"
                        + name + "</externalID><activated>false</activated><distributionOption>AUTOMATIC</distributionOption>"
                        + "<metadataFormat>ECMF</metadataFormat><distributionConfiguration>Housekeeping</distributionConfiguration>"
                        + "<associatedResources><resource><resourceName>r1</resourceName></resource></associatedResources>"
                        + "<alertDelayPeriod>10</alertDelayPeriod></distributionSite>");
        assertEquals(created.toString(), 400, created.status);
        assertTrue(created.body, created.body.contains("The associated resource group and resource are required."));
    }
}
