package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PM13: content arrival as the workflow engine reports it: the device message UpdateTitle
 * (UpdateTitleMessageHandler, through the device SOAP service) hands a metadata file and the
 * title's asset id to PMMService.metadataArrived, which finds the title by its root asset, merges
 * the file's metadata into it (a new revision of its document, the file mapped as its ORIGINAL),
 * saves it and records its progress; the answer tells the mapping ("Map Successful" and the
 * mapped titles). A file that cannot be read, or a message without the asset id, is refused.
 */
public class ContentArrivalIT {

    @BeforeClass
    public static void startTheMetadataStore() throws Exception {
        TitleManagerIT.startTheMetadataStore();
    }

    static String updateTitle(String filePath, String assetId) throws Exception {
        return TitleManagerIT.device("UpdateTitle", "<value name=\"filePath\">" + filePath + "</value>"
                + (assetId == null ? "" : "<value name=\"assetId\">" + assetId + "</value>")
                + "<value name=\"sourceComponentName\">ca-it</value><value name=\"sourceId\">ca-it-source</value>");
    }

    static String query(String sql, long id) throws Exception {
        try (Connection c = TitleManagerIT.connect(); PreparedStatement query = c.prepareStatement(sql)) {
            query.setLong(1, id);
            ResultSet row = query.executeQuery();
            StringBuilder rows = new StringBuilder();
            while (row.next()) {
                rows.append(row.getString(1)).append('\n');
            }
            return rows.toString();
        }
    }

    @Test
    public void mergesArrivedMetadataIntoTheTitle() throws Exception {
        String name = TitleManagerIT.NAME + "-arrival";
        long title = TitleManagerIT.title(name);
        String document = TitleManagerIT.column(title, "document_id");
        Path file = Files.createTempFile("content-arrival", ".xml");
        Files.write(file, ("<TTVSpec xmlns:tns=\"http://www.vendor.example/TTVSchema\"><tns:Group type=\"PACKAGE\">"
                + "<tns:Fields><tns:TTVId><tns:Id>-1</tns:Id></tns:TTVId><Name>" + name + "</Name><Title><DisplayTitle>"
                + "<Value>" + name + "-shown</Value></DisplayTitle></Title></tns:Fields></tns:Group></TTVSpec>")
                .getBytes(StandardCharsets.UTF_8));

        String reply = updateTitle(file.toString(), document);
        assertTrue(reply, reply.contains("type=\"ack\"") && reply.contains("name=\"status\">Map Successful<")
                && reply.contains("titleId:" + title + "|Validation Success"));
        String stored = query("SELECT document::text FROM mdm_metadata WHERE document_id = ?", Long.parseLong(document));
        assertTrue(stored, stored.contains("<Value>" + name + "-shown</Value>") && stored.contains("revision=\"2\"")
                && stored.contains("<Text>ORIGINAL</Text></Description><Uri>" + file + "</Uri>"));
        String progress = query("SELECT name || '/' || source_id FROM pmm_progress_item WHERE title_id = ?", title);
        assertTrue(progress, progress.contains("METADATA RECEIVED/ca-it-source") && progress.contains("UPDATED/ca-it-source"));

        String unreadable = updateTitle(file + ".missing", document);
        assertTrue(unreadable, unreadable.contains("Unable to parse the metadata file: " + file + ".missing"));
        String noAsset = updateTitle(file.toString(), null);
        assertTrue(noAsset, noAsset.contains("Required parameter 'assetId' is missing"));
        Files.delete(file);
    }

    /**
     * MM6, CS1: an ODG/ORF document arrives for a title: the handler that its root names merges it
     * in; GetTitleMetadata writes the title as an ODG/ORF document again and GetTitle as ECMF.
     */
    @Test
    public void ingestsAndExportsAForeignDocument() throws Exception {
        String name = TitleManagerIT.NAME + "-odgorf";
        long title = TitleManagerIT.title(name);
        Path file = Files.createTempFile("content-arrival", ".xml");
        Files.write(file, ("<importVideo><externalTitleId>" + name + "-ext</externalTitleId><name>" + name
                + "</name><title>" + name + "-shown</title></importVideo>").getBytes(StandardCharsets.UTF_8));
        String reply = updateTitle(file.toString(), TitleManagerIT.column(title, "document_id"));
        assertTrue(reply, reply.contains("type=\"ack\"") && reply.contains("name=\"status\">Map Successful<"));

        Path out = Files.createTempFile("exported", ".xml");
        String odgOrf = TitleManagerIT.device("GetTitleMetadata", "<value name=\"titleId\">" + title
                + "</value><value name=\"specification\">OdgOrf</value><value name=\"outputFilePath\">" + out + "</value>");
        String exported = new String(Files.readAllBytes(out), StandardCharsets.UTF_8);
        assertTrue(odgOrf + exported, odgOrf.contains("type=\"ack\"") && exported.contains("<importVideo>")
                && exported.contains("<externalTitleId>" + name + "-ext<") && exported.contains("<title>" + name + "-shown<"));

        String ecmf = TitleManagerIT.device("GetTitle", "<value name=\"titleId\">" + title
                + "</value><value name=\"outputFilePath\">" + out + "</value>");
        exported = new String(Files.readAllBytes(out), StandardCharsets.UTF_8);
        assertTrue(ecmf + exported, ecmf.contains("type=\"ack\"") && exported.contains("<ECMFSpec")
                && exported.contains("<Name>" + name + "<") && exported.contains("<Value>" + name + "-shown<"));
        Files.delete(file);
        Files.delete(out);
    }
}
