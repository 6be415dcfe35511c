package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.devices.webservices.DeviceMessageServiceIT;
import com.ericsson.neptune.rest.RestCall;
import com.sysavio.cms.portal.content.client.rpc.title.IPitchScheduleService;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PM34: work orders for a title go out through SoapRouter to the workflow engine
 * stand-in's SOAP adaptor (app:7070), which starts a process of the template for the title;
 * SoapRouter adds the provider id of the title's partner, as the payload has none. Titles are
 * made as in TitleManagerIT, on a partner whose provider id is "wo-" + the title id.
 * WF15-WF24: the engine's plug-ins and event handlers, which the engine stand-in loads by the class
 * names of its configuration and calls in its plug-in host beside the started program.
 */
public class WorkOrderSoapIT {

    static final String ENGINE = System.getProperty("workflow.engine.url", "http://127.0.0.1:7070/workflow");

    @BeforeClass
    public static void startTheMetadataStore() throws Exception {
        if (TitleManagerIT.context == null) {
            TitleManagerIT.startTheMetadataStore();
        }
    }

    static long title() throws Exception {
        long id = TitleManagerIT.title("wo-it-" + System.nanoTime());
        try (Connection c = TitleManagerIT.connect()) {
            update(c, "insert into pmm_partner (id, name, type, provider_id) values (?, ?, 'SOURCE', ?)", id,
                    "WO Studio " + id, "wo-" + id);
            update(c, "update pmm_title set partner_id = ? where id = ?", id, id);
            update(c, "insert into sites_site (id, site_type, name, external_id) values (?, 'TRACKING', ?, ?)", id,
                    "WO Receiver " + id, "rcv-" + id);
        }
        return id;
    }

    static void update(Connection c, String sql, Object... values) throws Exception {
        try (PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                s.setObject(i + 1, values[i]);
            }
            s.executeUpdate();
        }
    }

    static String http(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void assertStarted(ObjectRpcCall call, String template, long titleId) throws Exception {
        assertTrue(call.toString(), call.ok());
        String processes = http("GET", ENGINE + "/processes?detail=full&titleId=" + titleId, null);
        assertTrue(call + "\n" + processes, processes.contains("\"template\":\"" + template
                + "\",\"status\":\"RUNNING\",\"titleId\":\"" + titleId + "\",\"providerId\":\"wo-" + titleId + "\""));
    }

    /** PM34: a pitch work order (service/content/pitchScheduleProvider, PitchScheduleRequestSender). */
    @Test
    public void pitchWorkOrderReachesTheEngineWithThePartnersProviderId() throws Exception {
        if (!http("GET", ENGINE + "/templates", null).contains("\"Pitch to Single Receiver\"")) {
            http("POST", ENGINE + "/templates", "{\"name\":\"Pitch to Single Receiver\"}");
        }
        long titleId = title();
        assertStarted(ObjectRpcCall.admin("service/content/pitchScheduleProvider", IPitchScheduleService.class,
                "sendWorkOrderCreateMessage", List.class, Arrays.asList(Long.valueOf(titleId)), String.class,
                "WO Receiver " + titleId, String.class, "q1", String.class, "2", String.class, "Pitch"),
                "Pitch to Single Receiver", titleId);
    }

    /** The answer of the engine (or of the program) with its status: "200 {...}". */
    static String call(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setReadTimeout(60000);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
            return status + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A work order of the template (of the category, with a task for the group if one is given)
     * for the title, started as the program sends it (no provider id).
     */
    static String start(String template, String category, String group, long titleId) throws Exception {
        if (!http("GET", ENGINE + "/templates", null).contains("\"" + template + "\"")) {
            http("POST", ENGINE + "/templates", "{\"name\":\"" + template + "\",\"category\":\"" + category + "\""
                    + (group == null ? "" : ",\"userTask\":\"" + group + "\"") + "}");
        }
        if (group != null && !http("GET", ENGINE + "/resourcegroups", null).contains("\"" + group + "\"")) {
            http("POST", ENGINE + "/resourcegroups", "{\"name\":\"" + group + "\"}");
            http("POST", ENGINE + "/resources", "{\"name\":\"admin\",\"systemId\":\"04\",\"resourceType\":\"Human\",\"groups\":[\""
                    + group + "\"]}");
        }
        String reply = http("POST", ENGINE + "/services/AdaptorService", "<soapenv:Envelope xmlns:soapenv="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><wpcl:message xmlns:wpcl=\"urn:sysavio:workflow:wpcl\""
                + " uid=\"CM0101\" key=\"wo-it-" + titleId + "\" type=\"control\"><wpcl:command name=\"create\"><wpcl:parameter"
                + " name=\"_template\">" + template + "</wpcl:parameter></wpcl:command><wpcl:payload><wpcl:value name=\"titleId\">"
                + titleId + "</wpcl:value></wpcl:payload></wpcl:message></soapenv:Body></soapenv:Envelope>");
        Matcher id = Pattern.compile("name=\"processId\">(\\d+)<").matcher(reply);
        assertTrue(reply, id.find());
        return id.group(1);
    }

    /**
     * WF15: the engine wraps a start message's command in AddVariableCommand, which adds the
     * title's priority and, where the message has none, the provider id of the title's partner.
     */
    @Test
    public void startMessageGetsTheTitlesProviderIdAndPriority() throws Exception {
        long titleId = title();
        String id = start("Plug-in Processing", "ContentProcessing", null, titleId);
        String processes = http("GET", ENGINE + "/processes?detail=full&titleId=" + titleId, null);
        assertTrue(processes, processes.contains("\"id\":\"" + id + "\"") && processes.contains("\"providerId\":\"wo-" + titleId
                + "\",\"priority\":\"NORMAL\""));
    }

    /** WF18: a template posted with its JPDL gets its start variables from the JPDL reader (provider id required). */
    @Test
    public void templateJpdlIsReadByThePlugin() throws Exception {
        String name = "Plug-in JPDL " + System.nanoTime();
        String template = http("POST", ENGINE + "/templates", "{\"jpdl\":\"<process-definition name='" + name + "'><start-state"
                + " name='start'><task name='start'><controller><variable name='titleId' access='read,write,required'/>"
                + "</controller></task><transition to='end'/></start-state><end-state name='end'/></process-definition>\"}");
        assertTrue(template, template.contains("\"name\":\"" + name + "\"") && template.contains("\"providerId\"")
                && !template.contains("\"required\":false"));
    }

    /**
     * WF16, WF17, WF19: the allocation strategy gives a group's queued task to a user of the
     * title's partner; the task-assignment validator refuses a user of no partner of the title; the
     * search filter shows a user only the work orders of the providers of the user's partners
     * (and, without partners, no active one).
     */
    @Test
    public void allocatesAssignsAndFiltersByTheTitlesPartner() throws Exception {
        long titleId = title();
        String id = start("Plug-in QC", "QC", "Plug-in Reviewers", titleId);
        String queued = http("GET", ENGINE + "/tasks", null);
        Matcher task = Pattern.compile("\"id\":\"" + id + "\",\"taskId\":\"(\\d+)\"").matcher(queued);
        assertTrue(queued, task.find());
        try (Connection c = TitleManagerIT.connect()) {
            update(c, "insert into pmm_partner_user (id, partner_id, user_name) values (?, ?, 'admin')", titleId, titleId);
        }
        try {
            String allocated = "";
            for (int i = 0; i < 10 && !allocated.contains("\"id\":\"" + id + "\""); i++) {
                allocated = call("POST", ENGINE + "/resourcegroups/Plug-in%20Reviewers/allocate", "");
            }
            assertTrue(allocated, allocated.startsWith("200 ") && allocated.contains("\"user\":\"admin\""));
            String refused = call("POST", ENGINE + "/tasks/" + task.group(1) + "/assign?user=wo-nobody&assigner=admin", "");
            assertEquals("400 {\"error\":\"User 'wo-nobody' is not authorized to access work order " + id + "\"}", refused);
            String assigned = call("POST", ENGINE + "/tasks/" + task.group(1) + "/assign?user=admin&assigner=admin", "");
            assertTrue(assigned, assigned.startsWith("200 "));

            assertTrue(http("GET", ENGINE + "/processes?user=admin&titleId=" + titleId, null).contains("\"id\":\"" + id + "\""));
            assertTrue(http("GET", ENGINE + "/processes?user=wo-nobody&titleId=" + titleId, null).contains("\"total\":0"));
        } finally {
            try (Connection c = TitleManagerIT.connect()) {
                update(c, "delete from pmm_partner_user where id = ?", titleId);
            }
        }
    }

    /** WF20, WF21: the engine's users with task permissions and its settings come from the program. */
    @Test
    public void engineReadsUsersAndSettingsFromTheProgram() throws Exception {
        assertTrue(http("GET", ENGINE + "/users", null).contains("\"userName\":\"admin\""));
        String saved = http("POST", ENGINE + "/settings/com.sysavio.workflow.application", "{\"workflow.it\":\"wo-" + System.nanoTime() + "\"}");
        assertTrue(saved, RestCall.admin("GET", "/settings/com.sysavio.workflow.application", null).body
                .contains(saved.substring(saved.indexOf("\"wo-"), saved.lastIndexOf('"') + 1)));
    }

    /**
     * WF23, WF24: the event handlers, colleagues of the engine's mediator, call the program's title
     * service: a failed distribution work order of a site title fails the site title's
     * distribution; the work orders of a title set its processing status (1 processing, 3 failed).
     */
    @Test
    public void eventHandlersUpdateTheTitles() throws Exception {
        long master = title();
        String id = start("Plug-in Processing", "ContentProcessing", null, master);
        awaitColumn(master, "processing_status", "PROCESSING");
        http("POST", ENGINE + "/processes/" + id + "/status?value=ERROR&error=it", "");
        awaitColumn(master, "processing_status", "FAILED");

        DeviceMessageServiceIT.makeTheSite();
        String created = TitleManagerIT.device("CreateSiteTitle", "<value name=\"TitleID\">" + master
                + "</value><value name=\"SiteID\">9001</value>");
        Matcher copy = Pattern.compile("name=\"SiteTitleID\">(\\d+)<").matcher(created);
        assertTrue(created, copy.find());
        String distribution = start("Plug-in Distribution", "Distribution", null, Long.parseLong(copy.group(1)));
        http("POST", ENGINE + "/processes/" + distribution + "/status?value=ERROR&error=it", "");
        for (int i = 0; i < 30 && !"4".equals(distributionStatus(copy.group(1))); i++) {
            Thread.sleep(1000);
        }
        assertEquals("4", distributionStatus(copy.group(1)));
    }

    static void awaitColumn(long titleId, String column, String value) throws Exception {
        for (int i = 0; i < 60 && !value.equals(TitleManagerIT.column(titleId, column)); i++) {
            Thread.sleep(1000);
        }
        assertEquals(value, TitleManagerIT.column(titleId, column));
    }

    static String distributionStatus(String siteTitleId) throws Exception {
        try (Connection c = TitleManagerIT.connect();
                PreparedStatement s = c.prepareStatement("select status from sites_distsitetitle where titleid = ?")) {
            s.setLong(1, Long.parseLong(siteTitleId));
            ResultSet row = s.executeQuery();
            return row.next() ? row.getString(1) : null;
        }
    }
}
