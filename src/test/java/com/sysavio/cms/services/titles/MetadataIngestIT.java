/*
 * Both tests switch the ingest settings group over the REST settings API, post metadata to the
 * ingest endpoint and check the answer, then look for the saved file under product/content and
 * delete it. The classic test checks only the 202 answer, its asyncKey and the saved file. The
 * default test first inserts a partner for its provider id, then reads the new title's partner and
 * metadata back with a join over the database. The reset after each test turns classic mode off
 * again but leaves metadata.dir as metadata-it.
 */
package com.sysavio.cms.services.titles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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
        // Runs after every test, failed ones included, so that classic mode does not stay on for
        // later tests.
        RestCall.admin("PUT", GROUP, "{\"use.classic.ingest.mode\":\"false\"}");
    }

    @Test
    public void classicIngestSavesTheFileAndAnswersTheAsyncKey() throws Exception {
        // The settings must be stored before the ingest call, since the mode decides whether the
        // body is only saved or ingested at once.
        assertEquals(200, RestCall.admin("PUT", GROUP,
                "{\"metadata.dir\":\"metadata-it\",\"use.classic.ingest.mode\":\"true\"}").status);
        // The millisecond marker makes the content unique to this run, so the file search below
        // skips files left by earlier runs.
        String marker = "it-" + System.currentTimeMillis();
        ContentRest ingest = ContentRest.call("POST", "/resteasy/titlesservice/ingestMetadata/itprov/Default",
                "admin", "admin", "application/xml", "<ADI><Metadata Name=\"" + marker + "\"/></ADI>");
        assertEquals(ingest.toString(), 202, ingest.status);
        // Thirty-six characters of hex digits and hyphens is the text form of a UUID.
        assertTrue(ingest.body, ingest.body.matches("(?s).*<asyncKey>[0-9a-f-]{36}</asyncKey>.*"));

        Path saved;
        try (Stream<Path> files = Files.walk(Paths.get("product/content"))) {
            // A file matches only if its path contains the provider id and its content contains
            // the marker.
            saved = files.filter(Files::isRegularFile).filter(p -> p.toString().contains("itprov"))
                    .filter(p -> read(p).contains(marker)).findFirst().orElse(null);
        }
        assertTrue("the metadata file is saved", saved != null);
        Files.delete(saved);

        // Only a status of 400 or more is required, so either a refusal or a server error passes.
        ContentRest badProvider = ContentRest.call("POST", "/resteasy/titlesservice/ingestMetadata/..",
                "admin", "admin", "application/xml", "<ADI/>");
        assertTrue(badProvider.toString(), badProvider.status >= 400);
    }

    /**
     * CS3 in the default mode: the saved file is ingested at once (the title ingester): the title is
     * made for the provider's partner and the content class, and the 202 answer carries its id and
     * its validation; a provider that no partner has is refused.
     */
    @Test
    public void defaultIngestMakesTheTitle() throws Exception {
        assertEquals(200, RestCall.admin("PUT", GROUP, "{\"metadata.dir\":\"metadata-it\",\"use.classic.ingest.mode\":\"false\"}").status);
        String db = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
        try (Connection c = DriverManager.getConnection(db, "cms", "cms")) {
            // ON CONFLICT DO NOTHING lets the test run again against the same database; the
            // partner row is never removed.
            c.createStatement().executeUpdate("INSERT INTO pmm_partner (id, name, type, provider_id, is_active)"
                    + " VALUES (93203, 'it-ingest', 'SELF', 'it-ingest', 1) ON CONFLICT DO NOTHING");
        }
        String name = "it-ingest-" + System.currentTimeMillis();
        ContentRest ingest = ContentRest.call("POST", "/resteasy/titlesservice/ingestMetadata/it-ingest/Default", "admin", "admin",
                "application/xml", "<TTVSpec xmlns:tns=\"http://www.vendor.example/TTVSchema\"><tns:Group type=\"PACKAGE\"><tns:Fields>"
                + "<tns:TTVId><tns:Id>-1</tns:Id></tns:TTVId><Name>" + name + "</Name></tns:Fields></tns:Group></TTVSpec>");
        // group(1) below works only because the assertion calls find() first, and the assertion
        // passes only if find() matched.
        Matcher titleId = Pattern.compile("<titleId>(\\d+)</titleId>").matcher(ingest.body);
        assertTrue(ingest.toString(), ingest.status == 202 && titleId.find() && ingest.body.contains("<validationSuccess>true<"));
        try (Connection c = DriverManager.getConnection(db, "cms", "cms"); PreparedStatement query = c.prepareStatement(
                "SELECT p.provider_id, m.document::text FROM pmm_title t JOIN pmm_partner p ON p.id = t.partner_id"
                + " JOIN mdm_metadata m ON m.document_id = t.document_id WHERE t.id = ?")) {
            query.setLong(1, Long.parseLong(titleId.group(1)));
            ResultSet title = query.executeQuery();
            assertTrue(title.next() && "it-ingest".equals(title.getString(1)) && title.getString(2).contains("<Name>" + name + "<"));
        }
        // The name inside the XML comment lets the cleanup walk find this body too, if the refused
        // ingest saved it.
        ContentRest unknown = ContentRest.call("POST", "/resteasy/titlesservice/ingestMetadata/it-no-partner/Default", "admin",
                "admin", "application/xml", "<TTVSpec><!--" + name + "--></TTVSpec>");
        assertEquals(unknown.toString(), 400, unknown.status);
        try (Stream<Path> files = Files.walk(Paths.get("product/content"))) {
            // The cast turns the stream's iterator into an Iterable so that a for loop can delete
            // each file that contains the name.
            for (Path saved : (Iterable<Path>) files.filter(Files::isRegularFile).filter(p -> read(p).contains(name))::iterator) {
                Files.delete(saved);
            }
        }
    }

    private static String read(Path path) {
        try {
            return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // An unreadable file reads as empty text, so the filters skip it instead of ending the
            // walk.
            return "";
        }
    }
}
