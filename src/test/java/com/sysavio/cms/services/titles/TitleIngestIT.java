package com.sysavio.cms.services.titles;

import static com.sysavio.cms.title.search.TitleSearchIT.sql;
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

    /**
     * The document of a new title (TTVId -1: it names no stored title) takes the create path, which
     * stops at the licence check (no licence; the ingest answers a refusal other than its own as
     * 500 with its cause): nothing is stored.
     */
    @Test
    public void aNewTitleStopsAtTheLicence() throws Exception {
        sql("INSERT INTO pmm_partner (id, name, type, provider_id, is_active) VALUES (93203, 'it-ingest', 'SELF',"
                + " 'it-ingest', 1) ON CONFLICT DO NOTHING");
        sql("INSERT INTO pmm_partner_user (id, partner_id, user_name) VALUES (93204, 93203, 'admin') ON CONFLICT DO NOTHING");
        try {
            String name = "it-ingest-" + System.nanoTime();
            ContentRest ingest = ContentRest.call("POST", "/v1/content/titles/ingest?providerId=it-ingest", "admin", "admin",
                    "application/xml", "<TTVSpec xmlns:tns=\"http://www.vendor.example/TTVSchema\"><tns:Group type=\"PACKAGE\">"
                    + "<tns:Fields><tns:TTVId><tns:Id>-1</tns:Id></tns:TTVId><Name>" + name + "</Name></tns:Fields>"
                    + "</tns:Group></TTVSpec>");
            assertEquals(ingest.toString(), "License info not found", ingest.body);
            assertEquals(ingest.toString(), 500, ingest.status);
            assertEquals(0, sql("SELECT count(*) FROM mdm_metadata WHERE document::text LIKE ?", "%" + name + "%"));
        } finally {
            sql("DELETE FROM pmm_partner_user WHERE id = 93204");
        }
    }
}
