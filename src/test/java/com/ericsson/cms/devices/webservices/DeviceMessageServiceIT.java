package com.ericsson.cms.devices.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DV1-DV6 and CSV1: the workflow messages of the device handlers (010), sent as the workflow
 * engine sends them: the engine stand-in (app:7070, /workflow/admin/send) posts each one in a SOAP
 * envelope to the program's DeviceService (/cms/devices/DeviceService), which answers the
 * handler's ack or nack. The distribution site they work on (id 9001, CSV export plug-in, a site
 * partner) is written to the database (cms.db.name, default cms) first.
 */
public class DeviceMessageServiceIT {

    private static final String SERVICE = "http://127.0.0.1:" + (8080 + Integer.getInteger("cms.port.offset", 0))
            + "/cms/devices/DeviceService";
    private static final String SITE = "<value name=\"SiteID\">9001</value>";

    @BeforeClass
    public static void makeTheSite() throws Exception {
        String url = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
        try (Connection db = DriverManager.getConnection(url, "cms", "cms"); Statement st = db.createStatement()) {
            st.executeUpdate("insert into sites_site (id, site_type, name, active, export_plugin_name) "
                    + "values (9001, 'DISTRIBUTION', 'it-device-site', true, 'CSV') on conflict do nothing");
            st.executeUpdate("insert into sites_sitepartner (site_id, provider_id, lookup_key, context_id, "
                    + "contact_first_name, contact_last_name, contact_email) values (9001, 'it-provider', 'it-key', 7, "
                    + "'Ann', 'Lee', 'ann@example.com') on conflict do nothing");
        }
    }

    /** DV1: the site-title lifecycle handlers (partner info of a site; a missing site title). */
    @Test
    public void answersTheSiteTitleLifecycle() throws Exception {
        String info = send("GetDistributionPartnerInfo", SITE);
        assertTrue(info, info.contains("type=\"ack\"") && info.contains("name=\"ProviderId\">it-provider<")
                && info.contains("name=\"Contact\">Ann Lee<"));
        String notify = send("NotifyDistributionSuccess", "<value name=\"SiteTitleID\">-1</value>");
        assertTrue(notify, notify.contains("type=\"nack\"") && notify.contains("error-message"));
    }

    /** DV2 and CSV1: the export of a site's titles through its CSV plug-in; a status is required. */
    @Test
    public void exportsTheSiteTitlesToCsv() throws Exception {
        String export = send("ExportSiteTitles", SITE + "<value name=\"IncludeTargeted\">true</value>");
        Matcher file = Pattern.compile("name=\"OutputFilePath\">([^<]+)<").matcher(export);
        assertTrue(export, export.contains("type=\"ack\"") && file.find());
        assertEquals("Id,Status,Status Updated,Failure Reason",
                Files.readAllLines(Paths.get(file.group(1)), StandardCharsets.UTF_8).get(0));
        String none = send("ExportSiteTitles", SITE);
        assertTrue(none, none.contains("type=\"nack\"") && none.contains("At least one status must be included"));
    }

    /** DV3-DV6: the title, ingest, search and rules handlers answer their own checks; unknown UIDs a nack. */
    @Test
    public void answersTheTitleIngestSearchAndRulesHandlers() throws Exception {
        assertNack(send("GetTitleMetadata", ""), "Parameter titleId is not found");
        assertNack(send("IngestAdiPackage", "<value name=\"packageProviderId\">p</value>"),
                "Required parameter 'metadataFilePath' is missing");
        assertNack(send("Search", ""), "At least 1 search field must be provided.");
        assertNack(send("IsAllRefTitleTargeted", ""), "Parameter offerTitleId is not found");
        assertNack(send("NoSuchMessage", ""), "No handler for message UID NoSuchMessage");
    }

    private static void assertNack(String reply, String error) {
        assertTrue(reply, reply.contains("type=\"nack\"") && reply.contains(error));
    }

    /** Sends a workflow message through the engine stand-in and gives the SOAP reply. */
    private static String send(String uid, String payload) throws Exception {
        String message = "<message xmlns=\"urn:sysavio:workflow:wpcl\" uid=\"" + uid
                + "\" key=\"it-1\" origin=\"it-process\" type=\"control\"><payload>" + payload + "</payload></message>";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:7070/workflow/admin/send?url=" + SERVICE)
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setReadTimeout(60000);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(message.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
