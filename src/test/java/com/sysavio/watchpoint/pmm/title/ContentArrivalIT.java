package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.cms.services.ContentRest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        // a second arrival, with a poster, merges into the title that holds the first one's file now
        String again = updateTitle(adiPackage(name).resolve("package.xml").toString(), document);
        assertTrue(again, again.contains("titleId:" + title + "|Validation Success") && query("SELECT document::text FROM"
                + " mdm_metadata WHERE document_id = ?", Long.parseLong(document)).matches("(?s).*revision=\"3\".*<Poster .*"));

        String unreadable = updateTitle(file + ".missing", document);
        assertTrue(unreadable, unreadable.contains("Unable to parse the metadata file: " + file + ".missing"));
        String noAsset = updateTitle(file.toString(), null);
        assertTrue(noAsset, noAsset.contains("Required parameter 'assetId' is missing"));
        Files.delete(file);
    }

    static String ingestPackage(Path folder, Path metadata, String provider) throws Exception {
        return TitleManagerIT.device("IngestAdiPackage", "<value name=\"packageProviderId\">" + provider
                + "</value><value name=\"metadataFilePath\">" + metadata + "</value><value name=\"contentClass\">Default"
                + "</value><value name=\"packageFolderPath\">" + folder + "</value><value name=\"sendIngestedEvent\">false</value>");
    }

    static String updateContent(long title, String asset, String path) throws Exception {
        return TitleManagerIT.device("UpdateTitleAssetForContent", "<value name=\"assetPath\">" + path
                + "</value><value name=\"titleId\">" + title + "</value><value name=\"assetId\">" + asset + "</value>");
    }

    /** A package folder: its TTV metadata file (a package with a poster, named by its Uri) and the poster. */
    static Path adiPackage(String name) throws Exception {
        Path folder = Files.createTempDirectory("adi-package");
        Path metadata = folder.resolve("package.xml");
        Files.write(metadata, ("<TTVSpec xmlns:tns=\"http://www.vendor.example/TTVSchema\"><tns:Group type=\"PACKAGE\"><tns:Fields>"
                + "<tns:TTVId><tns:Id>-1</tns:Id></tns:TTVId><Name>" + name + "</Name></tns:Fields><tns:Relation type=\"ParentChild\">"
                + "<tns:Target><tns:Id>-2</tns:Id></tns:Target></tns:Relation></tns:Group><tns:Item type=\"POSTER\"><tns:Fields>"
                + "<tns:TTVId><tns:Id>-2</tns:Id></tns:TTVId><tns:Content><tns:Locator><tns:Uri>poster.jpg</tns:Uri></tns:Locator>"
                + "</tns:Content></tns:Fields></tns:Item></TTVSpec>").getBytes(StandardCharsets.UTF_8));
        Files.write(folder.resolve("poster.jpg"), new byte[] { 1, 2, 3 });
        return folder;
    }

    static void partner(long id, String providerId) throws Exception {
        try (Connection c = TitleManagerIT.connect(); PreparedStatement insert = c.prepareStatement("INSERT INTO pmm_partner"
                + " (id, name, type, provider_id, is_active) VALUES (?, ?, 'SELF', ?, 1) ON CONFLICT DO NOTHING")) {
            insert.setLong(1, id);
            insert.setString(2, providerId);
            insert.setString(3, providerId);
            insert.executeUpdate();
        }
    }

    /**
     * DV4: an ADI package as the workflow engine ingests it. GetMetadataPathForPackage finds the
     * metadata file of the package folder; IngestAdiPackage makes the title from it for the
     * provider's partner and the content class (TitleIngester through PMMService.packageArrived,
     * the metadata file mapped as the title's ORIGINAL, the package's content file on the asset that its
     * Uri names); UpdateTitleAssetForContent registers a content file on an asset of the title
     * (TitleIngestService), the asset's earlier ORIGINAL turned HISTORICAL. An unknown provider, a content
     * file that cannot be read and an asset outside the title are refused.
     */
    @Test
    public void ingestsAnAdiPackageAndItsContent() throws Exception {
        partner(93201, "it-adi");
        String name = TitleManagerIT.NAME + "-adi";
        Path folder = adiPackage(name);
        Path metadata = folder.resolve("package.xml");
        Path poster = folder.resolve("poster.jpg");

        String found = TitleManagerIT.device("GetMetadataPathForPackage", "<value name=\"packageFolderPath\">" + folder + "</value>");
        assertTrue(found, found.contains("type=\"ack\"") && found.contains("name=\"metadataPath\">" + metadata + "<"));
        String ingested = ingestPackage(folder, metadata, "it-adi");
        Matcher titleId = Pattern.compile("name=\"titleId\">(\\d+)<").matcher(ingested);
        assertTrue(ingested, ingested.contains("type=\"ack\"") && ingested.contains("name=\"providerId\">it-adi<") && titleId.find());
        long title = Long.parseLong(titleId.group(1));
        assertEquals("93201/1\n", query("SELECT partner_id || '/' || content_class_id FROM pmm_title WHERE id = ?", title));
        long document = Long.parseLong(TitleManagerIT.column(title, "document_id"));
        String stored = query("SELECT document::text FROM mdm_metadata WHERE document_id = ?", document);
        Matcher asset = Pattern.compile("<Poster assetId=\"(\\d+)\">").matcher(stored);
        assertTrue(stored, stored.contains("<Name>" + name + "</Name>") && stored.contains("<Uri>" + metadata + "</Uri>") && asset.find());
        String posterFile = "(?s).*<Poster assetId=\"" + asset.group(1) + "\"><File .*<Uri>" + poster + "</Uri>.*</Poster>.*";
        assertTrue(stored, stored.matches(posterFile));

        String registered = updateContent(title, asset.group(1), poster.toString());
        assertTrue(registered, registered.contains("type=\"ack\"") && registered.contains("name=\"titleId\">" + title + "<"));
        stored = query("SELECT document::text FROM mdm_metadata WHERE document_id = ?", document);
        // the poster's earlier file is HISTORICAL now: one ORIGINAL each for the package and the poster
        assertTrue(stored, stored.matches(posterFile) && stored.split("<Text>ORIGINAL<", -1).length == 3
                && stored.split("<Text>HISTORICAL<", -1).length == 2);

        String unreadable = updateContent(title, asset.group(1), poster + ".missing");
        assertTrue(unreadable, unreadable.contains("type=\"nack\"") && unreadable.contains("cannot be read"));
        String otherAsset = updateContent(title, "-7", poster.toString());
        assertTrue(otherAsset, otherAsset.contains("Title [" + title + "] has no asset [-7]"));
        String unknown = ingestPackage(folder, metadata, "it-no-such-provider");
        assertTrue(unknown, unknown.contains("type=\"nack\"")
                && unknown.contains("No active source or self partner has the provider id it-no-such-provider"));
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

    /**
     * MM2: the external id of an ODG/ORF document stays its title's key through later merges (two
     * UpdateTitle): a package of that id is found by its key as the same title, and a new title
     * that another document gives the same id is refused with a nack.
     */
    @Test
    public void keepsTheTitlesKeyThroughUpdates() throws Exception {
        partner(93201, "it-adi");
        String name = TitleManagerIT.NAME + "-key";
        long title = TitleManagerIT.title(name);
        long document = Long.parseLong(TitleManagerIT.column(title, "document_id"));
        Path odgOrf = Files.createTempDirectory("odgorf-package").resolve("odgorf.xml");
        String doc = "<importVideo><externalTitleId>" + name + "</externalTitleId><name>" + name + "</name><title>" + name;
        for (String shown : new String[] { "-1", "-2" }) {
            Files.write(odgOrf, (doc + shown + "</title></importVideo>").getBytes(StandardCharsets.UTF_8));
            String reply = updateTitle(odgOrf.toString(), String.valueOf(document));
            assertTrue(reply, reply.contains("titleId:" + title + "|"));
        }
        assertEquals("{\"Fields\":{\"Identifier\":{\"Id\":\"" + name + "\"}}}\n", query("SELECT keys::text FROM"
                + " mdm_asset_identifier WHERE document_id = ? AND keys::text <> '{}'", document));

        Files.write(odgOrf, (doc + "-3</title></importVideo>").getBytes(StandardCharsets.UTF_8));
        String again = ingestPackage(odgOrf.getParent(), odgOrf, "it-adi");
        assertTrue(again, again.contains("name=\"titleId\">" + title + "<"));
        assertTrue(query("SELECT document::text FROM mdm_metadata WHERE document_id = ?", document).contains(name + "-3<"));

        Path ecmf = Files.createTempDirectory("ecmf-package").resolve("ecmf.xml");
        Files.write(ecmf, ("<ECMFSpec><Package><Fields><Name>" + name + "-other</Name></Fields><Title><Fields><Identifier><Id>"
                + name + "</Id></Identifier></Fields></Title></Package></ECMFSpec>").getBytes(StandardCharsets.UTF_8));
        String other = ingestPackage(ecmf.getParent(), ecmf, "it-adi");
        assertTrue(other, other.contains("type=\"nack\"") && !other.contains("titleId"));
    }

    /** The title that the package of the name becomes, and the id of its poster asset. */
    static long[] packageTitle(String name, String provider) throws Exception {
        Path folder = adiPackage(name);
        Matcher titleId = Pattern.compile("name=\"titleId\">(\\d+)<").matcher(ingestPackage(folder, folder.resolve("package.xml"), provider));
        assertTrue(titleId.find());
        long title = Long.parseLong(titleId.group(1));
        Matcher asset = Pattern.compile("<Poster assetId=\"(\\d+)\">").matcher(query(
                "SELECT document::text FROM mdm_metadata WHERE document_id = ?", Long.parseLong(TitleManagerIT.column(title, "document_id"))));
        assertTrue(asset.find());
        return new long[] { title, Long.parseLong(asset.group(1)) };
    }

    /**
     * CS5: a file registered on an asset of a title over REST (PUT v1/content/titles/{t}/assets/{a}/file,
     * TitleFileManagerProxy to the title file manager) becomes the asset's file; an asset that the
     * title lacks is 404.
     */
    @Test
    public void registersAFileOnATitleAssetOverRest() throws Exception {
        partner(93201, "it-adi");
        long[] title = packageTitle(TitleManagerIT.NAME + "-file", "it-adi");
        String file = "/content/it/" + TitleManagerIT.NAME + "-edited.jpg";
        ContentRest registered = ContentRest.admin("PUT", "/v1/content/titles/" + title[0] + "/assets/" + title[1]
                + "/file?sendEvent=UIUPDATED&fileUri=" + file, null);
        assertEquals(registered.toString(), 200, registered.status);
        String stored = query("SELECT document::text FROM mdm_metadata WHERE document_id = ?",
                Long.parseLong(TitleManagerIT.column(title[0], "document_id")));
        assertTrue(stored, stored.matches("(?s).*<Poster assetId=\"" + title[1] + "\"><File .*<Uri>" + file + "</Uri>.*</Poster>.*"));
        assertEquals(404, ContentRest.admin("PUT", "/v1/content/titles/" + title[0] + "/assets/-7/file?fileUri=" + file, null).status);
    }

    /**
     * CS5: the QC report of a title's asset (GET v1/content/titles/{t}/{a}/qcreport) is 404 until
     * the workflow stores the asset's name and the report's address in the title's properties
     * (StoreInfo), then the report.
     */
    @Test
    public void readsTheQcReportThatTheWorkflowStored() throws Exception {
        partner(93201, "it-adi");
        long[] title = packageTitle(TitleManagerIT.NAME + "-qc", "it-adi");
        try (Connection c = TitleManagerIT.connect()) {
            c.createStatement().executeUpdate("INSERT INTO pmm_partner_user (id, partner_id, user_name) VALUES (93203, 93201, 'admin')"
                    + " ON CONFLICT DO NOTHING");
        }
        try {
            String qcReport = "/v1/content/titles/" + title[0] + "/" + title[1] + "/qcreport";
            assertEquals(404, ContentRest.call("GET", qcReport, "admin", "admin", "application/xml", null).status);
            Path report = Files.write(Files.createTempFile("qc", ".xml"), "<QCReport><Result>passed</Result></QCReport>"
                    .getBytes(StandardCharsets.UTF_8));
            String titleId = "<value name=\"titleId\">" + title[0] + "</value>";
            TitleManagerIT.device("StoreInfo", titleId + "<value name=\"name\">LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY</value>"
                    + "<value name=\"value\">Poster:" + title[1] + "</value>");
            TitleManagerIT.device("StoreInfo", titleId + "<value name=\"name\">Poster.qc.report</value><value name=\"value\">"
                    + report.toUri() + "</value>");
            ContentRest qc = ContentRest.call("GET", qcReport, "admin", "admin", "application/xml", null);
            assertTrue(qc.toString(), qc.status == 200 && qc.body.contains("<Result>passed</Result>"));
        } finally {
            try (Connection c = TitleManagerIT.connect()) {
                c.createStatement().executeUpdate("DELETE FROM pmm_partner_user WHERE id = 93203");
            }
        }
    }

    /**
     * CS2: metadata ingested over REST (POST v1/content/titles/ingest?providerId=) for a title that
     * its identifiers name is merged into that title (the title ingest service's update, which the
     * licence check of new titles does not guard); the answer lists the title's validation messages.
     */
    @Test
    public void ingestsMetadataOverRestIntoItsTitle() throws Exception {
        partner(93202, "it-rest");
        try (Connection c = TitleManagerIT.connect()) {
            c.createStatement().executeUpdate("INSERT INTO pmm_partner_user (id, partner_id, user_name) VALUES (93202, 93202, 'admin')"
                    + " ON CONFLICT DO NOTHING");
        }
        try {
            String name = TitleManagerIT.NAME + "-rest";
            long title = TitleManagerIT.title(name);
            long document = Long.parseLong(TitleManagerIT.column(title, "document_id"));
            ContentRest ingest = ContentRest.call("POST", "/v1/content/titles/ingest?providerId=it-rest", "admin", "admin",
                    "application/xml", "<TTVSpec xmlns:tns=\"http://www.vendor.example/TTVSchema\"><tns:Group type=\"PACKAGE\">"
                    + "<tns:Fields><tns:TTVId><tns:Id>" + document + "</tns:Id></tns:TTVId><Name>" + name + "-ingested</Name>"
                    + "</tns:Fields></tns:Group></TTVSpec>");
            assertEquals(ingest.toString(), 200, ingest.status);
            assertTrue(ingest.body, ingest.body.contains("TitleValidationMessages"));
            assertTrue(query("SELECT document::text FROM mdm_metadata WHERE document_id = ?", document)
                    .contains("<Name>" + name + "-ingested</Name>"));
        } finally {
            try (Connection c = TitleManagerIT.connect()) {
                c.createStatement().executeUpdate("DELETE FROM pmm_partner_user WHERE id = 93202");
            }
        }
    }
}
