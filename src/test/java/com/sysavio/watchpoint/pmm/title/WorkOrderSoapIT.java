package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertTrue;

import com.sysavio.cms.portal.content.client.rpc.title.IPitchScheduleService;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PM34: work orders for a title go out through SoapRouter to the workflow engine
 * stand-in's SOAP adaptor (app:7070), which starts a process of the template for the title;
 * SoapRouter adds the provider id of the title's partner, as the payload has none. Titles are
 * made as in TitleManagerIT, on a partner whose provider id is "wo-" + the title id.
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
}
