package com.sysavio.cms.services.titles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;
import com.sysavio.cms.services.ContentRest;

/**
 * CS3: classic metadata ingest (POST resteasy/titlesservice/ingestMetadata/{providerId}/{contentClass})
 * in the classic mode of the settings group com.ericsson.cms.contentmgmt.ingest.webservice: the body
 * is saved on the content server (product/content) under metadata.dir/providerId, the WPCL ingest
 * message goes to the workflow, and the answer is 202 with the asyncKey. A provider id that is no
 * single path segment is refused.
 */
public class MetadataIngestIT {

    private static final String GROUP = "/settings/com.ericsson.cms.contentmgmt.ingest.webservice";

    @After
    public void leaveClassicMode() throws Exception {
        RestCall.admin("PUT", GROUP, "{\"use.classic.ingest.mode\":\"false\"}");
    }

    @Test
    public void classicIngestSavesTheFileAndAnswersTheAsyncKey() throws Exception {
        assertEquals(200, RestCall.admin("PUT", GROUP,
                "{\"metadata.dir\":\"metadata-it\",\"use.classic.ingest.mode\":\"true\"}").status);
        String marker = "it-" + System.currentTimeMillis();
        ContentRest ingest = ContentRest.call("POST", "/resteasy/titlesservice/ingestMetadata/itprov/Default",
                "admin", "admin", "application/xml", "<ADI><Metadata Name=\"" + marker + "\"/></ADI>");
        assertEquals(ingest.toString(), 202, ingest.status);
        assertTrue(ingest.body, ingest.body.matches("(?s).*<asyncKey>[0-9a-f-]{36}</asyncKey>.*"));

        Path saved;
        try (Stream<Path> files = Files.walk(Paths.get("product/content"))) {
            saved = files.filter(Files::isRegularFile).filter(p -> p.toString().contains("itprov"))
                    .filter(p -> read(p).contains(marker)).findFirst().orElse(null);
        }
        assertTrue("the metadata file is saved", saved != null);
        Files.delete(saved);

        ContentRest badProvider = ContentRest.call("POST", "/resteasy/titlesservice/ingestMetadata/..",
                "admin", "admin", "application/xml", "<ADI/>");
        assertTrue(badProvider.toString(), badProvider.status >= 400);
    }

    private static String read(Path path) {
        try {
            return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
