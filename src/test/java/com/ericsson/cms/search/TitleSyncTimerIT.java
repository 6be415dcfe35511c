package com.ericsson.cms.search;

import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * WF25 (ES1): the cluster master's title-sync cleanup timer (ElasticSearchPeriodicTitleSyncCleanupService,
 * every 30 s after the first minute) indexes a title changed in the database into Elasticsearch
 * and then records it as the last one synced (es_title_sync, written only after the index call
 * succeeded).
 */
public class TitleSyncTimerIT {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");

    @Test
    public void changedTitleIsSyncedByTheTimer() throws Exception {
        long id;
        try (Connection c = DriverManager.getConnection(URL, "cms", "cms")) {
            ResultSet next = c.createStatement().executeQuery("SELECT nextval('hibernate_sequence')");
            next.next();
            id = next.getLong(1);
            try (PreparedStatement insert = c.prepareStatement("INSERT INTO pmm_title (id, status, distribution_status,"
                    + " processing_status, last_modified_time, create_date) VALUES (?, 'COMMITTED', 'NONE', 'NONE',"
                    + " now(), now())")) {
                insert.setLong(1, id);
                insert.executeUpdate();
            }
            long deadline = System.currentTimeMillis() + 150_000;
            boolean synced = false;
            while (!synced && System.currentTimeMillis() < deadline) {
                Thread.sleep(3000);
                try (PreparedStatement query = c.prepareStatement(
                        "SELECT count(*) FROM es_title_sync WHERE name = 'titles' AND last_id = ?")) {
                    query.setLong(1, id);
                    ResultSet row = query.executeQuery();
                    row.next();
                    synced = row.getInt(1) == 1;
                }
            }
            assertTrue("title " + id + " not synced to Elasticsearch", synced);
        }
    }
}
