package com.sysavio.cms.wocleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.neptune.rest.RestCall;
import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.junit.Test;

/**
 * CS27: the work-order cleanup of the started server archives, in the workflow engine, the work
 * orders of a title deleted since its last run. The cleanup runs hourly, and at once when a member
 * leaves the cluster while this node is master: the test joins the server's cluster (group
 * "cms-" + port offset, on this machine) with a member of its own and leaves it. The archive call
 * goes to /workflow of the server (neptune.http.baseUrl), which the server forwards to the engine
 * stand-in (app:7070). The deleted title and the bookmark of the last run are written to the
 * database (cms.db.name).
 */
public class WorkorderCleanupIT {

    private static final int OFFSET = Integer.getInteger("cms.port.offset", 0);
    private static final String WORKFLOW = "http://127.0.0.1:" + (8080 + OFFSET) + "/workflow";
    private static final String DB = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");

    @Test
    public void archivesTheFailedWorkOrdersOfADeletedTitle() throws Exception {
        long titleId = 8_000_000_000L + System.currentTimeMillis() % 1_000_000_000L;
        assertEquals(200, RestCall.admin("PUT", "/settings/com.sysavio.workflow.workordercleanup",
                "{\"deleted.enable\":\"true\"}").status);
        long now = System.currentTimeMillis();
        try (Connection db = DriverManager.getConnection(DB, "cms", "cms")) {
            PreparedStatement title = db.prepareStatement(
                    "insert into pmm_title (id, status, last_modified_time) values (?, 'DELETED', ?)");
            title.setLong(1, titleId);
            title.setTimestamp(2, new Timestamp(now - 10 * 60_000L));
            title.executeUpdate();
            PreparedStatement mark = db.prepareStatement("insert into cms_wocleaner_bookmarker (name, value, createdate,"
                    + " updatedate) values ('deleted_title_bookmarker', ?, now(), now()) on conflict (name) do update"
                    + " set value = excluded.value");
            mark.setString(1, String.valueOf(now - 30 * 60_000L));
            mark.executeUpdate();
        }
        String processId = startWorkOrder(titleId).replaceFirst("(?s).*name=\"processId\">(\\d+)<.*", "$1");
        assertTrue(post(WORKFLOW + "/processes/" + processId + "/status?value=ERROR&error=it", "").contains("\"ERROR\""));

        Config config = new Config();
        config.getGroupConfig().setName("cms-" + OFFSET);
        config.setProperty("hazelcast.phone.home.enabled", "false");
        config.setProperty("hazelcast.tcp.join.port.try.count", "30");
        config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
        config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(true).addMember("127.0.0.1");
        config.getNetworkConfig().getInterfaces().setEnabled(true).addInterface("127.0.0.1");
        HazelcastInstance member = Hazelcast.newHazelcastInstance(config);
        assertTrue("joined the server's cluster", member.getCluster().getMembers().size() > 1);
        member.getLifecycleService().shutdown();

        String process = "";
        for (int i = 0; i < 60 && !process.contains("ARCHIVED"); i++) {
            Thread.sleep(500);
            process = get(WORKFLOW + "/processes?titleId=" + titleId + "&detail=full");
        }
        assertTrue(process, process.contains("\"status\":\"ARCHIVED\""));
    }

    /** A work order of the title, started in the engine as the program starts one (WPCL create). */
    private static String startWorkOrder(long titleId) throws Exception {
        WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl("cs27-it-" + System.nanoTime()),
                new MessageKeyImpl(System.nanoTime()));
        WPCLCommand command = new WPCLCommand("create");
        command.addParameter("_template", "Housekeeping");
        message.setCommand(command);
        WorkflowPayload payload = new WorkflowPayload();
        payload.putValue("titleId", String.valueOf(titleId));
        message.setPayload(payload);
        String xml = new WPCLConverter().convert(message).getPayload().getContent().replaceFirst("^<\\?xml[^>]*\\?>", "");
        return post(WORKFLOW + "/services/AdaptorService", "<soapenv:Envelope xmlns:soapenv="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + xml + "</soapenv:Body></soapenv:Envelope>");
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    private static String get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
