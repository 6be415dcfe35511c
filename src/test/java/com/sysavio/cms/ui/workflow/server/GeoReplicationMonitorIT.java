package com.sysavio.cms.ui.workflow.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.neptune.es.CmsTransportClient;
import com.sysavio.cms.ui.workflow.client.geo.GeoRedundancyPortletRecord;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.action.support.WriteRequest;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * WF10: the geo replication monitor (ResourceStatusService) with geo on, run in-process as its
 * timer runs it: the settings of group com.sysavio.georedundancy, the replication state of the
 * three databases in pg_stat_replication of this machine's PostgreSQL (database cms.db.name: no
 * replica is attached, so none is running), the sync records in the Elasticsearch index
 * lastsyncindex (this machine's node, 127.0.0.1:9300) judged against the thresholds: a finished
 * sync within them succeeds, one over the warning is delayed, a failed one fails, a missing one is
 * not running, each with its text; the index is removed afterwards. Geo is switched on for this instance only: the code reads the switch from the fixed
 * file /opt/sysavio/cms/geo/geoEnabled, which every instance on this machine would read.
 */
public class GeoReplicationMonitorIT {

    private static final String DB = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");

    /** The monitor with geo on and its database hosts on this machine. */
    static class GeoOnHere extends ResourceStatusService {
        volatile boolean geoOn;

        @Override
        public boolean isCoreGeoEnable() {
            return geoOn;
        }

        @Override
        protected JdbcTemplate getJdbcTemplate(DriverManagerDataSource dataSource) {
            dataSource.setUrl(DB);
            dataSource.setUsername("cms");
            dataSource.setPassword("cms");
            return super.getJdbcTemplate(dataSource);
        }
    }

    @Test
    public void judgesTheReplicationOfEachPart() throws Exception {
        Map<String, String> geo = new HashMap<>();
        for (String key : new String[] { "database", "elasticsearch", "application", "rabbitmq", "geosync.k8s" }) {
            geo.put("threshold.warn." + key, "120");
            geo.put("threshold.fail." + key, "300");
        }
        geo.put("georsync.interval", "600");
        geo.put("geoessync.interval", "10");
        geo.put("history.workorder.sync.interval", "10");
        geo.put("geosync.k8s.interval", "10");

        TransportClient es = new CmsTransportClient(null).getTransportClient();
        long now = System.currentTimeMillis();
        sync(es, "title", now - 120_000, now - 60_000, "Succeed");
        sync(es, "workorder", now - 120_000, now - 60_000, "Failed");
        sync(es, "wohistory", now - 260_000, now - 60_000, "Succeed");
        try {
            GeoOnHere monitor = new GeoOnHere();
            Field settings = ResourceStatusService.class.getDeclaredField("settingsService");
            settings.setAccessible(true);
            settings.set(monitor, Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { ISettingsService.class }, (proxy, method, args) ->
                            "getProperties".equals(method.getName()) && "com.sysavio.georedundancy".equals(args[0]) ? geo : null));
            monitor.geoOn = true;
            try {
                assertTrue(monitor.isGeoEnable());
                monitor.loadSettings();
                List<GeoRedundancyPortletRecord> records = new ArrayList<>();
                monitor.getCoreRecord(records);
                Map<String, Integer> levels = new HashMap<>();
                Map<String, String> texts = new HashMap<>();
                for (GeoRedundancyPortletRecord record : records) {
                    levels.put(record.getRecordName(), record.getReplicationStatusLevel());
                    texts.put(record.getRecordName(), record.getMessage());
                }
                assertEquals(texts.toString(), "Replication is running.", texts.get("Elasticsearch (Content)"));
                assertEquals(texts.toString(), "Replication is not running.", texts.get("Database (workflow)"));
                assertTrue(texts.toString(), texts.get("Elasticsearch (Work Order History)").contains("more than 120 seconds behind"));
                assertEquals(levels.toString(), 2, (int) levels.get("Database (metadata-manager)"));
                assertEquals(levels.toString(), 2, (int) levels.get("Database (workflow)"));
                assertEquals(levels.toString(), 0, (int) levels.get("Elasticsearch (Content)"));
                assertEquals(levels.toString(), 2, (int) levels.get("Elasticsearch (Work Orders)"));
                assertEquals(levels.toString(), 1, (int) levels.get("Elasticsearch (Work Order History)"));
                assertEquals(levels.toString(), 2, (int) levels.get("Application - RabbitMQ data"));
            } finally {
                monitor.geoOn = false;
            }
        } finally {
            es.admin().indices().prepareDelete("lastsyncindex").get();
        }
    }

    private static void sync(TransportClient es, String id, long start, long end, String status) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Object> doc = new HashMap<>();
        doc.put("startSyncDate", format.format(new Date(start)));
        doc.put("endSyncDate", format.format(new Date(end)));
        doc.put("status", status);
        es.prepareIndex("lastsyncindex", "_doc", id).setSource(doc)
                .setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE).get();
    }
}
