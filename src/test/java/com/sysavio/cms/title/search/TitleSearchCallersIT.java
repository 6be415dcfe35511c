package com.sysavio.cms.title.search;

import static com.sysavio.cms.title.search.TitleSearchIT.N;
import static com.sysavio.cms.title.search.TitleSearchIT.next;
import static com.sysavio.cms.title.search.TitleSearchIT.partner;
import static com.sysavio.cms.title.search.TitleSearchIT.pkg;
import static com.sysavio.cms.title.search.TitleSearchIT.sql;
import static com.sysavio.cms.title.search.TitleSearchIT.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.devices.webservices.DeviceMessageServiceIT;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.contractManagerRest.ContractManagerRestIT;
import com.ericsson.neptune.rest.RestCall;
import com.sysavio.cms.services.ContentRest;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.neptune.server.dispatcher.RpcCall;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of other areas that stand on the title search (TitleSearchServiceProxy to
 * TitleSearchService), each through the started program as its users reach it: WF3 the
 * workflow dashboard's active resources, CM2 a licence bound to a title by the contract REST,
 * CS4 the title REST's distribution counts, CS8 a saved search run through the title REST. The
 * titles are stored as TitleSearchIT stores them, for a partner of the administrator's own.
 */
public class TitleSearchCallersIT {

    static long partner;

    @BeforeClass
    public static void makeThePartner() throws Exception {
        partner = partner("callers");
        sql("INSERT INTO pmm_partner_user (id, partner_id, user_name) VALUES (?, ?, 'admin')", partner, partner);
    }

    @AfterClass
    public static void unlinkTheAdministrator() throws Exception {
        sql("DELETE FROM pmm_partner_user WHERE partner_id = ?", partner);
    }

    /**
     * WF3: a work order on a resource shows its title by the title's display title; a user linked
     * to no partner sees no partner's work orders.
     */
    @Test
    public void activeResourcesShowTheirTitles() throws Exception {
        long id = title(pkg(N + "-wf3", "p"), partner, "COMMITTED", "NONE", null);
        WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl("ts-it-" + System.nanoTime()),
                new MessageKeyImpl(System.nanoTime()));
        WPCLCommand command = new WPCLCommand("create");
        command.addParameter("_template", "Content Processing");
        message.setCommand(command);
        WorkflowPayload payload = new WorkflowPayload();
        payload.putValue("titleId", String.valueOf(id));
        payload.putValue("providerId", N + "callers");
        message.setPayload(payload);
        String xml = new WPCLConverter().convert(message).getPayload().getContent().replaceFirst("^<\\?xml[^>]*\\?>", "");
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("workflow.engine.url", "http://127.0.0.1:7070/workflow")
                + "/services/AdaptorService").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + xml
                    + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());

        RpcCall active = RpcCall.admin("service/watchpoint/IListResources", "com.sysavio.cms.ui.workflow.client.IListResources",
                "getActiveResources");
        assertTrue(active.toString(), active.ok() && active.body.contains(N + "-wf3 shown"));

        String viewer = "wf3-" + N;
        assertEquals(200, RestCall.admin("POST", "/roles", "{\"name\":\"" + viewer
                + "\",\"description\":\"WF3\",\"permissions\":[\"WorkOrderManagement_View\"]}").status);
        assertEquals(200, RestCall.admin("POST", "/users", "{\"userName\":\"" + viewer
                + "\",\"password\":\"pw-1\",\"firstName\":\"Wf\",\"active\":true,\"roleSets\":[\"" + viewer + "\"]}").status);
        try {
            RpcCall unlinked = RpcCall.as(viewer, "pw-1", "service/watchpoint/IListResources",
                    "com.sysavio.cms.ui.workflow.client.IListResources", "getActiveResources");
            assertTrue(unlinked.toString(), unlinked.ok() && !unlinked.body.contains(N + "-wf3 shown"));
        } finally {
            RestCall.admin("DELETE", "/users/" + viewer, null);
            RestCall.admin("DELETE", "/roles/" + viewer, null);
        }
    }

    /**
     * CM2: a licence ingested with a title binds it when the title's provider id is known, and
     * the licence read back names the title; a title without a provider id is refused.
     */
    @Test
    public void aLicenceBindsTitlesWithAProvider() throws Exception {
        long bound = title(pkg(N + "-cm2", "prov-" + N), partner, "COMMITTED", "NONE", null);
        String[] bulk = ContractManagerRestIT.call("POST", "/bulk", "application/xml", licence("B" + N, bound));
        assertEquals(bulk[1], "200", bulk[0]);
        Matcher licenceId = Pattern.compile("license id=\"license/(\\d+)").matcher(bulk[1]);
        assertTrue(bulk[1], licenceId.find());
        String[] licence = ContractManagerRestIT.call("GET", "/license/" + licenceId.group(1), null, null);
        assertTrue(licence[1], licence[1].contains("<assetId> /" + bound + "</assetId>"));

        long anonymous = title("<ECMFSpec><Package><Fields><Name>" + N + "-anon</Name></Fields></Package></ECMFSpec>",
                partner, "COMMITTED", "NONE", null);
        String[] refused = ContractManagerRestIT.call("POST", "/bulk", "application/xml", licence("R" + N, anonymous));
        assertEquals(refused[1], "400", refused[0]);
    }

    private static String licence(String n, long titleId) {
        String dates = "<creationDate>2025-12-01T00:00:00Z</creationDate><effectiveDate>2026-01-01T00:00:00Z</effectiveDate>"
                + "<expiryDate>2027-01-31T00:00:00Z</expiryDate>";
        return "<resources><copyrightHolder id=\"h1\"><name>H" + n + "</name><address>a</address><affiliation>b</affiliation>"
                + "</copyrightHolder><contract id=\"k1\"><name>K" + n + "</name><externalId>K" + n + "</externalId><type>Output</type>"
                + "<copyrightHolderId>h1</copyrightHolderId>" + dates + "</contract><deal id=\"d1\"><name>D" + n
                + "</name><type>Flat</type><contractId>k1</contractId>" + dates + "</deal><license id=\"l1\"><name>L" + n
                + "</name><type>Exclusive</type><dealId>d1</dealId><active>true</active>" + dates + "<assetId>prov/" + titleId
                + "</assetId></license></resources>";
    }

    /**
     * CS4: the partner's titles counted by distribution status, and its site copies by site,
     * where a copy with no processing status passes a not-equal filter (a copy of another
     * partner, a failed one and a deleted one do not count).
     */
    @Test
    public void distributionCountsOfThePartnersTitles() throws Exception {
        long partner = partner("cs4");
        sql("INSERT INTO pmm_partner_user (id, partner_id, user_name) VALUES (?, ?, 'admin')", partner, partner);
        try {
            distributionCounts(partner);
        } finally {
            sql("DELETE FROM pmm_partner_user WHERE partner_id = ?", partner);
        }
    }

    private static void distributionCounts(long partner) throws Exception {
        long master = title(pkg(N + "-cs4", "p"), partner, "COMMITTED", "DISTRIBUTED", null);
        title(pkg(N + "-cs4f", "p"), partner, "COMMITTED", "FAILED", null);
        ContentRest summary = ContentRest.admin("GET", "/v1/content/titles/titleCountSummary?partnerId=" + partner, null);
        assertEquals(summary.toString(), 200, summary.status);
        assertTrue(summary.body, summary.body.replace(" ", "").matches("(?s).*\"distributed\":1\\b.*\"failed\":1\\b.*")
                && summary.body.replace(" ", "").contains("\"totalTitleCount\":2"));

        long site = sql("SELECT COALESCE(max(id), 0) + 1 FROM sites_site");
        sql("INSERT INTO sites_site (id, site_type, name, active) VALUES (?, 'DISTRIBUTION', ?, true)", (int) site, N + "-site");
        long other = partner("cs4-other");
        Object[][] copies = { { partner, null, "COMMITTED" }, { partner, "COMPLETED", "COMMITTED" },
                { partner, "FAILED", "COMMITTED" }, { partner, null, "DELETED" }, { other, null, "COMMITTED" } };
        for (Object[] copy : copies) {
            long id = title(pkg(N + "-copy", "p"), (Long) copy[0], (String) copy[2], "NONE", master);
            sql("UPDATE pmm_title SET processing_status = ? WHERE id = ?", copy[1], id);
            sql("INSERT INTO sites_distsitetitle (titleid, site_id, status) VALUES (?, ?, 0)", id, (int) site);
        }
        ContentRest bySite = ContentRest.admin("GET", "/v1/content/titles/countBySite?partnerId=" + partner
                + "&filter=processingStatus:notequal:FAILED", null);
        assertEquals(bySite.toString(), 200, bySite.status);
        assertTrue(bySite.body, bySite.body.contains(N + "-site") && bySite.body.replace(" ", "").contains("\"titleCount\":2"));
    }

    /** CS8: a saved search run through the title REST lists the titles its criteria find. */
    @Test
    public void aSavedSearchListsItsTitles() throws Exception {
        long wanted = title(pkg(N + "-cs8", "p"), partner, "COMMITTED", "NONE", null);
        long unwanted = title(pkg(N + "-cs8x", "p"), partner, "COMMITTED", "NONE", null);
        long search = savedSearch(N + "-cs8");
        ContentRest run = ContentRest.admin("GET", "/v1/content/titles/savedSearches/" + search + "?detail=list", null);
        String body = run.body.replace("\\/", "/");
        assertTrue(run.toString(), run.status == 200 && body.contains("/v1/content/titles/" + wanted + "\"")
                && !body.contains("/titles/" + unwanted + "\""));
    }

    /** The administrator's saved search of the titles by this name. */
    private static long savedSearch(String name) throws Exception {
        ExpList criteria = new ExpList(ExpList.AND);
        criteria.addItem(new ExpValue(new PredicateRightValue("/Fields/Name", "PACKAGE", FieldType.ASSET,
                Arrays.asList(name), LogicalOperator.EQUAL, false)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new TitleFilter(criteria));
        }
        long search = next();
        sql("INSERT INTO pmm_title_search (id, name, user_name, shared, filter) VALUES (?, ?, 'admin', 0, ?)", search, name,
                bytes.toByteArray());
        return search;
    }

    /**
     * DV5: the engine's ExecuteSavedSearch writes the titles of a saved search, in its columns, to
     * the file it names; it reads the page size from the master titles' Elasticsearch index, which
     * the title sync fills (so it is asked again while the sync has not made the index yet), and
     * acks with the file once it has handed it to the content server node that Consul lists.
     */
    @Test
    public void theEngineExportsASavedSearch() throws Exception {
        title(pkg(N + "-dv5", "p"), partner, "COMMITTED", "NONE", null);
        long search = savedSearch(N + "-dv5");
        sql("INSERT INTO pmm_title_search_column (id, title_search_id, name, col_order) VALUES (?, ?, 'id', 0)", next(), search);
        sql("INSERT INTO pmm_title_search_column (id, title_search_id, name, col_order) VALUES (?, ?, 'PACKAGE|/Fields/Name', 1)",
                next(), search);
        Path file = Files.createTempFile("dv5-it", ".csv");
        String reply = "IndexNotFoundException";
        for (long end = System.currentTimeMillis() + 120000; reply.contains("IndexNotFoundException")
                && System.currentTimeMillis() < end; Thread.sleep(5000)) {
            reply = DeviceMessageServiceIT.send("ExecuteSavedSearch", "<value name=\"searchId\">" + search
                    + "</value><value name=\"resultsFilename\">" + file + "</value>");
        }
        String export = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        assertTrue(reply + "\n" + export, export.contains(N + "-dv5"));
        assertTrue(reply, reply.contains("type=\"ack\"") && reply.contains("name=\"searchResultFile\">" + file + "<"));
    }

    /** DV5: a results file outside the server's temporary folder is refused and not written. */
    @Test
    public void theEngineExportsOnlyIntoTheTemporaryFolder() throws Exception {
        long search = savedSearch(N + "-dv5o");
        Path file = Path.of(System.getProperty("user.home"), "dv5-it-" + System.nanoTime() + ".csv");
        String reply = DeviceMessageServiceIT.send("ExecuteSavedSearch", "<value name=\"searchId\">" + search
                + "</value><value name=\"resultsFilename\">" + file + "</value>");
        assertTrue(reply, reply.contains("type=\"nack\"") && !Files.exists(file));
    }

    /**
     * DV5: the engine's SearchSiteTitles finds a site's copies by their own distribution status
     * (a failed copy, not a targeted one) and by when it last changed.
     */
    @Test
    public void theEngineFindsSiteTitlesByTheirOwnStatus() throws Exception {
        long master = title(pkg(N + "-dv5s", "p"), partner, "COMMITTED", "NONE", null);
        long site = next();
        sql("INSERT INTO sites_site (id, site_type, name, active) VALUES (?, 'DISTRIBUTION', ?, true)", (int) site, N + "-dv5s");
        long failed = title(pkg(N + "-dv5f", "p"), partner, "COMMITTED", "NONE", master);
        long targeted = title(pkg(N + "-dv5t", "p"), partner, "COMMITTED", "NONE", master);
        sql("INSERT INTO sites_distsitetitle (titleid, site_id, status, status_updated_time) VALUES (?, ?, 4, now())", failed,
                (int) site);
        sql("INSERT INTO sites_distsitetitle (titleid, site_id, status, status_updated_time) VALUES (?, ?, 0, now())", targeted,
                (int) site);
        String found = DeviceMessageServiceIT.send("SearchSiteTitles", "<value name=\"distributionStatusValue\">FAILED</value>"
                + "<value name=\"distributionStatusUpdateTimeValue\">2020-01-01</value>"
                + "<value name=\"distributionStatusUpdateTimeOperator\">greaterthan</value><value name=\"siteIds\">" + site
                + "</value>");
        assertTrue(found, found.contains("type=\"ack\"") && found.contains("name=\"titleIds\">" + failed + "<"));
    }
}
