package com.sysavio.cms.pmm.server;

import static org.junit.Assert.assertTrue;

import com.sysavio.neptune.server.dispatcher.RpcCall;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

/**
 * PM21 (dashboard schedule alerts, RPC service/watchpoint/IListAlerts) and PM20 (add titles to a
 * schedule, RPC service/pmm/scheduleService): both check the Schedules permissions first, which
 * the PMM module grants only with the planning licence; the licence is refused, so the signed-in
 * administrator gets InsufficientRolesException and no schedule data.
 */
public class PmmRpcIT {

    private static final String INSUFFICIENT = "com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException";

    @Test
    public void alertsAreRefusedWithoutTheSchedulesViewPermission() throws Exception {
        RpcCall call = RpcCall.admin("service/watchpoint/IListAlerts", "com.sysavio.cms.pmm.client.IListAlerts",
                "getAlerts");
        assertTrue(call.toString(), call.body.startsWith("//EX") && call.body.contains(INSUFFICIENT));
    }

    @Test
    public void addingTitlesToAScheduleIsRefusedWithoutTheSchedulesModifyPermission() throws Exception {
        // addTitlesToSchedule(long 1, List<Long> null) in the RPC wire format (a long is sent in base 64).
        String base = RpcCall.MODULE_BASE;
        String payload = "7|0|6|" + base + "|0|com.sysavio.cms.pmm.client.IScheduleService|addTitlesToSchedule|J"
                + "|java.util.List|1|2|3|4|2|5|6|B|0|";
        HttpURLConnection c = (HttpURLConnection) new URL(base + "service/pmm/scheduleService").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
        c.setRequestProperty("X-GWT-Permutation", "0");
        c.setRequestProperty("X-GWT-Module-Base", base);
        c.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = c.getOutputStream()) {
            out.write(payload.getBytes(StandardCharsets.UTF_8));
        }
        String body;
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(body, body.startsWith("//EX") && body.contains(INSUFFICIENT));
    }
}
