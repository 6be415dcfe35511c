package com.sysavio.cms.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.neptune.rest.RestCall;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * CS28: saving geo-redundancy settings (PUT /cms/services/settings/com.sysavio.georedundancy)
 * hands the change to the setting listeners, whose geo listener sets the config maps and cron job
 * schedules of the Kubernetes cluster: here the Kubernetes API stand-in (stubs/kubernetes,
 * kubernetes.url, default http://127.0.0.1:8001, namespace default), read back after the save.
 */
public class GeoSettingListenerIT {

    private static final String KUBERNETES = System.getProperty("kubernetes.url", "http://127.0.0.1:8001");

    @Test
    public void savedGeoSettingsReachTheCluster() throws Exception {
        long stamp = System.currentTimeMillis();
        int minutes = 2 + (int) (stamp % 50);
        RestCall saved = RestCall.admin("PUT", "/settings/com.sysavio.georedundancy", "{\"geoessync.interval\":\""
                + minutes + "\",\"threshold.fail.application\":\"" + stamp + "\",\"georsync.interval\":\"150\"}");
        assertEquals(saved.toString(), 200, saved.status);

        assertTrue(get("/apis/batch/v1/namespaces/default/cronjobs/cms-geo-essync-title")
                .contains("\"schedule\":\"*/" + minutes + " * * * *\""));
        assertTrue(get("/apis/batch/v1/namespaces/default/cronjobs/cms-geo-essync-wo")
                .contains("\"schedule\":\"*/" + minutes + " * * * *\""));
        assertTrue(get("/api/v1/namespaces/default/configmaps/cms-geo-setting-configmap")
                .contains("\"threshold.fail.application\":\"" + stamp + "\""));
        // the rsync interval is in seconds: 150 s runs every 3 minutes
        assertTrue(get("/apis/batch/v1/namespaces/default/cronjobs/cms-geo-filersync-client")
                .contains("\"schedule\":\"*/3 * * * *\""));
    }

    @Test
    public void anIntervalOfWholeHoursIsScheduledInHours() throws Exception {
        RestCall saved = RestCall.admin("PUT", "/settings/com.sysavio.georedundancy", "{\"geoessync.interval\":\"120\"}");
        assertEquals(saved.toString(), 200, saved.status);
        assertTrue(get("/apis/batch/v1/namespaces/default/cronjobs/cms-geo-essync-title")
                .contains("\"schedule\":\"0 */2 * * *\""));
    }

    private static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(KUBERNETES + path).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
