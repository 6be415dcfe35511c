package com.ericsson.cms.devices.webservices;

import static com.sysavio.cms.title.search.TitleSearchIT.partner;
import static com.sysavio.cms.title.search.TitleSearchIT.sql;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.cms.rules.ui.client.common.site.SiteType;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;
import com.sysavio.watchpoint.pmm.title.TitleManagerIT;

/**
 * DV1-DV6 and CSV1: the workflow messages of the device handlers, sent as the workflow
 * engine sends them: the engine stand-in (app:7070, /workflow/admin/send) posts each one in a SOAP
 * envelope to the program's DeviceService (/cms/devices/DeviceService), which answers the
 * handler's ack or nack. The distribution site they work on (id 9001, CSV export plug-in, a site
 * partner) is written to the database (cms.db.name, default cms) first.
 */
public class DeviceMessageServiceIT {

    private static final String SERVICE = "http://127.0.0.1:" + (8080 + Integer.getInteger("cms.port.offset", 0))
            + "/cms/devices/DeviceService";
    private static final String SITE = "<value name=\"SiteID\">9001</value>";
    private static final String RULES = "service/rules/uiRulesService";
    private static final String RULES_SERVICE = "com.sysavio.cms.rules.ui.client.UiRulesService";

    @BeforeClass
    public static void makeTheSite() throws Exception {
        String url = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
        try (Connection db = DriverManager.getConnection(url, "cms", "cms"); Statement st = db.createStatement()) {
            st.executeUpdate("insert into sites_site (id, site_type, name, active, export_plugin_name) "
                    + "values (9001, 'DISTRIBUTION', 'it-device-site', true, 'CSV') on conflict do nothing");
            st.executeUpdate("insert into sites_sitepartner (site_id, provider_id, lookup_key, context_id, "
                    + "contact_first_name, contact_last_name, contact_email) values (9001, 'it-provider', 'it-key', 7, "
                    + "'Ann', 'Lee', 'ann@example.com') on conflict do nothing");
            st.executeUpdate("update sites_site set dist_template_name = 'QC Review' where id = 9001");
        }
    }

    /**
     * DV1: the partner info of a site; a site copy on a missing site is refused, unless the
     * request ignores errors and siteManager.properties names that error.
     */
    @Test
    public void answersTheSiteTitleLifecycle() throws Exception {
        String info = send("GetDistributionPartnerInfo", SITE);
        assertTrue(info, info.contains("type=\"ack\"") && info.contains("name=\"ProviderId\">it-provider<")
                && info.contains("name=\"Contact\">Ann Lee<"));
        String noSite = "<value name=\"TitleID\">1</value><value name=\"SiteID\">-1</value>";
        assertNack(send("CreateSiteTitle", noSite), "Distribution site not found");
        String ignored = send("CreateSiteTitle", noSite + "<value name=\"IgnoreError\">true</value>");
        assertTrue(ignored, ignored.contains("type=\"ack\""));
    }

    /**
     * DV1: a site copy made by CreateSiteTitle is distributed at once (its distribution work order
     * goes to the engine, the copy is in progress), reported distributed by the engine with the
     * copy's id as TitleID, and listed with its site for a tracking site under that site.
     */
    @Test
    public void distributesASiteTitleAndListsItForATrackingSite() throws Exception {
        TitleManagerIT.startTheMetadataStore();
        long master = TitleManagerIT.title("dv1-it-" + System.nanoTime());
        sql("update pmm_title set partner_id = ? where id = ?", partner("dv1"), master);
        long copy = siteCopy(master);
        String distributed = send("DistributeImmediatelySiteTitle", "<value name=\"SiteTitleID\">" + copy + "</value>");
        assertTrue(distributed, distributed.contains("type=\"ack\""));
        assertEquals(2L, siteTitleStatus(copy)); // IN_PROGRESS
        String notified = send("NotifyDistributionSuccess", "<value name=\"TitleID\">" + copy + "</value>");
        assertTrue(notified, notified.contains("type=\"ack\""));
        assertEquals(3L, siteTitleStatus(copy)); // DISTRIBUTED

        String tracking = "it-tracking-" + System.nanoTime();
        sql("insert into sites_site (id, site_type, name, external_id, active) "
                + "values (nextval('hibernate_sequence'), 'TRACKING', ?, ?, true)", tracking, tracking);
        sql("insert into sites_site_relation (parent_id, child_id) select 9001, id from sites_site where name = ?", tracking);
        String ids = send("GetDistributionSiteTitleIdsByMasterTitleId", "<value name=\"MasterTitleId\">" + master
                + "</value><value name=\"TrackingSiteExternalId\">" + tracking + "</value>");
        assertTrue(ids, ids.contains("type=\"ack\"") && Pattern.compile("name=\"SiteTitleIds\">[^=]*\\b" + copy + "\\b")
                .matcher(ids).find() && Pattern.compile("name=\"SiteIds\">[^=]*\\b9001\\b").matcher(ids).find());
    }

    /**
     * DV2 and CSV1: the export of a site's titles through its CSV plug-in, each status by its name
     * (SitesConstants); a status is required.
     */
    @Test
    public void exportsTheSiteTitlesToCsv() throws Exception {
        TitleManagerIT.startTheMetadataStore();
        long copy = siteCopy(TitleManagerIT.title("csv-it-" + System.nanoTime()));
        String export = send("ExportSiteTitles", SITE + "<value name=\"IncludeTargeted\">true</value>");
        Matcher file = Pattern.compile("name=\"OutputFilePath\">([^<]+)<").matcher(export);
        assertTrue(export, export.contains("type=\"ack\"") && file.find());
        List<String> lines = Files.readAllLines(Paths.get(file.group(1)), StandardCharsets.UTF_8);
        assertEquals("Id,Status,Status Updated,Failure Reason", lines.get(0));
        assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.startsWith(copy + ",Targeted,")));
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

    /**
     * DV1 and EN1: TargetTitle targets a title by the enabled targeting rule sets: a rule set
     * saved through the rules console naming a logical site targets the distribution site under it.
     */
    @Test
    public void targetsTheSitesUnderALogicalSiteOfATargetingRuleSet() throws Exception {
        TitleManagerIT.startTheMetadataStore();
        long master = TitleManagerIT.title("en1-it-" + System.nanoTime());
        String logical = "it-logical-" + System.nanoTime();
        sql("insert into sites_site (id, site_type, name, active) values (nextval('hibernate_sequence'), 'LOGICAL', ?, true)",
                logical);
        sql("insert into sites_site_relation (parent_id, child_id) select id, 9001 from sites_site where name = ?", logical);
        UISite site = new UISite((int) sql("select id from sites_site where name = ?", logical), logical);
        site.setSiteType(SiteType.LOGICAL);
        UIRuleSet ruleSet = new UIRuleSet();
        ruleSet.setName(logical);
        ruleSet.setPackageId(Packages.TARGETING);
        ruleSet.setEnabled(true);
        ruleSet.setSites(new ArrayList<UISite>(Arrays.asList(site)));
        String saved = ObjectRpcCall.admin(RULES, RULES_SERVICE, "saveRuleSet", UIRuleSet.class, ruleSet).toString();
        Matcher id = Pattern.compile("^200 //OK\\[(\\d+),").matcher(saved);
        assertTrue(saved, id.find());
        try {
            String targeted = send("TargetTitle", "<value name=\"TitleID\">" + master + "</value>");
            assertTrue(targeted, targeted.contains("type=\"ack\""));
            assertEquals(1L, sql("select count(*) from sites_distsitetitle st join pmm_title t on t.id = st.titleid "
                    + "where t.original_id = ? and st.site_id = 9001", master));
        } finally {
            ObjectRpcCall.admin(RULES, RULES_SERVICE, "deleteRuleSet", List.class,
                    new ArrayList<Integer>(Arrays.asList(Integer.valueOf(id.group(1)))));
            sql("delete from sites_site_relation where child_id = 9001 and parent_id in "
                    + "(select id from sites_site where name = ?)", logical);
        }
    }

    /** The copy of the master title that CreateSiteTitle makes on site 9001. */
    static long siteCopy(long master) throws Exception {
        String created = send("CreateSiteTitle", "<value name=\"TitleID\">" + master + "</value>" + SITE);
        Matcher copyId = Pattern.compile("name=\"SiteTitleID\">(\\d+)<").matcher(created);
        assertTrue(created, copyId.find());
        return Long.parseLong(copyId.group(1));
    }

    static long siteTitleStatus(long siteTitleId) throws Exception {
        return sql("select status from sites_distsitetitle where titleid = ?", siteTitleId);
    }

    private static void assertNack(String reply, String error) {
        assertTrue(reply, reply.contains("type=\"nack\"") && reply.contains(error));
    }

    /** Sends a workflow message through the engine stand-in and gives the SOAP reply. */
    public static String send(String uid, String payload) throws Exception {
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
