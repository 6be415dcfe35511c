package com.sysavio.cms.services.titles;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.sysavio.cms.services.ContentRest;

/**
 * CS2: title ingest (POST v1/content/titles/ingest?providerId=) starts from the provider: an id that
 * no active source or self partner has is refused with 400 before the document is read (the
 * licence check of a new master title comes after the partner and the document).
 */
public class TitleIngestIT {

    @Test
    public void unknownProviderIsRefused() throws Exception {
        String provider = "it-no-partner-" + System.currentTimeMillis();
        ContentRest ingest = ContentRest.call("POST", "/v1/content/titles/ingest?providerId=" + provider, "admin",
                "admin", "application/xml", "<ADI/>");
        assertEquals(ingest.toString(), 400, ingest.status);
        assertEquals("No active source or self partner has the provider id " + provider, ingest.body);
    }
}
