package com.sysavio.cms.contentmgmt.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.cms.services.ContentRest;
import com.sysavio.neptune.server.dispatcher.RpcCall;

import org.junit.Test;

/**
 * CS25: the asset specifications (AssetSpecificationManager, cms/AssetSpecificationManager/local)
 * as the content services REST's site validation asks for them: the metadata formats offered are
 * the specifications with a from-TTV translator, less TTV itself; the lookup keys are
 * "assetType-name" of every lookup key; the specification plug-ins ECMF and OdgOrf are metadata
 * formats. Leaving TTV out leaves the specification manager's own
 * specifications alone: the console's UI specification (built from TTV) is still there after.
 */
public class SpecificationsIT {

    private static ContentRest distributionSite(String name, String lookupKey) throws Exception {
        return distributionSite(name, lookupKey, "TTV");
    }

    private static ContentRest distributionSite(String name, String lookupKey, String format) throws Exception {
        return ContentRest.call("POST", "/v2/content/sites", "admin", "admin", "application/xml",
                "<distributionSite xmlns=\"http://satv.ericsson.org/cms/services\"><name>" + name + "</name><externalID>"
                        + name + "</externalID><activated>false</activated><metadataFormat>" + format + "</metadataFormat>"
                        + "<lookupKeys><lookupKey>" + lookupKey + "</lookupKey></lookupKeys></distributionSite>");
    }

    @Test
    public void ttvIsNoMetadataFormatAndLookupKeysAreAssetTypeAndName() throws Exception {
        String key = "CS25-" + System.currentTimeMillis();
        ContentRest created = ContentRest.admin("POST", "/lookupkey", "{\"LookupKey\":{\"name\":\"" + key
                + "\",\"description\":\"CS25\",\"assetTypes\":[\"Movie\"]}}");
        assertEquals(created.toString(), 200, created.status);

        ContentRest known = distributionSite(key.toLowerCase(), "movie-" + key);
        assertEquals(known.toString(), 400, known.status);
        assertTrue(known.body, known.body.contains("The metadata format is not valid."));
        assertTrue(known.body, !known.body.contains("A file lookup key does not exist."));

        ContentRest unknown = distributionSite(key.toLowerCase(), key + "-Movie");
        assertTrue(unknown.body, unknown.body.contains("A file lookup key does not exist."));

        for (String format : new String[] {"ECMF", "OdgOrf"}) {
            ContentRest foreign = distributionSite(key.toLowerCase(), key + "-Movie", format);
            assertTrue(foreign.body, foreign.body.contains("A file lookup key does not exist.")
                    && !foreign.body.contains("The metadata format is not valid."));
        }

        RpcCall newClass = RpcCall.admin("service/content/contentclass/IContentClassViewService",
                "com.sysavio.cms.portal.content.client.contentclass.service.IContentClassViewService", "getNewContentClass");
        assertTrue(newClass.body, newClass.ok());
    }
}
