/*
 * Writes two licence audit rows, each with a matching trail row, straight into the wfs schema. It
 * runs the CLI in a child JVM, first over the day the rows fall on and then over the next day, and
 * checks the printed report. The rows are deleted in a finally block. The first row breaks the
 * trail by type and the second by its late update, so both are expected in the tampered list in id
 * order.
 */
package com.sysavio.cms.license.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.junit.Test;

/**
 * NP11: the licence audit check CLI ValidateLicenseMonitorAudit, run as a command against this
 * machine's database (the one scripts/start.sh loads: -Dcms.db.name, default cms, user cms)
 * through its settings CMS_DB_URL, CMS_DB_USER and CMS_DB_PASSWORD. Audit rows whose trail has
 * another type, or whose update came 6 minutes or more after their creation, are reported as
 * tampered with before any decryption; a date range without rows has no discrepancies.
 */
public class ValidateLicenseMonitorAuditIT {

    static final String URL = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");

    @Test
    public void rowsBreakingTheTrailAreReportedAsTamperedWith() throws Exception {
        // Ids fall between 900000000 and 999999999, so id + 1 is at most 1000000000 and differs
        // from run to run.
        long id = 900000000L + System.nanoTime() % 100000000L;
        try (Connection db = DriverManager.getConnection(URL, "cms", "cms")) {
            // Type Master against trail type Site is the type-mismatch case; its update comes only
            // one minute after creation.
            insert(db, id, "Master", "Site", "2001-03-01 10:00:00", "2001-03-01 10:01:00");
            // Both types match, but the update at 11:06 is exactly six minutes after 11:00, the
            // boundary that already counts as tampered.
            insert(db, id + 1, "Site", "Site", "2001-03-01 11:00:00", "2001-03-01 11:06:00");
            try {
                // Dates go month-day-year: 03-01-2001 is 1 March 2001, the day both rows were
                // created.
                String report = run("03-01-2001", "03-01-2001");
                assertTrue(report, report.contains("Following Ids are tampered with:\n" + id + "\n" + (id + 1) + "\n"));
                assertTrue(report, report.contains("Total number of records processed: 2"));
                // 03-02-2001 is the following day, which holds none of these rows.
                assertTrue(run("03-02-2001", "03-02-2001").contains("No discrepancies found"));
            } finally {
                try (PreparedStatement delete = db.prepareStatement(
                        "DELETE FROM wfs.cms_license_audit WHERE id IN (?, ?); DELETE FROM wfs.cms_audit_trail WHERE id_ IN (?, ?)")) {
                    delete.setLong(1, id);
                    delete.setLong(2, id + 1);
                    delete.setLong(3, id);
                    delete.setLong(4, id + 1);
                    delete.execute();
                }
            }
        }
    }

    private static void insert(Connection db, long id, String type, String trailType, String created, String updated)
            throws Exception {
        // The inserts rely on the tables' column order: audit takes id, type, an encoded text
        // value, created and updated; trail takes id, type and a third text column.
        try (PreparedStatement audit = db.prepareStatement("INSERT INTO wfs.cms_license_audit VALUES (?, ?, ?, ?, ?)");
                PreparedStatement trail = db.prepareStatement("INSERT INTO wfs.cms_audit_trail VALUES (?, ?, ?)")) {
            audit.setLong(1, id);
            audit.setString(2, type);
            audit.setString(3, "AAAAAAAAAAA=");
            audit.setTimestamp(4, Timestamp.valueOf(created));
            audit.setTimestamp(5, Timestamp.valueOf(updated));
            audit.executeUpdate();
            trail.setLong(1, id);
            trail.setString(2, trailType);
            trail.setString(3, "-");
            trail.executeUpdate();
        }
    }

    private static String run(String start, String end) throws Exception {
        // The child JVM is the running Java with the test's own class path, so the CLI runs the
        // same compiled classes; the database settings go in as system properties.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-DCMS_DB_URL=" + URL, "-DCMS_DB_USER=cms", "-DCMS_DB_PASSWORD=cms",
                "-cp", System.getProperty("java.class.path"), ValidateLicenseMonitorAudit.class.getName(), start, end)
                .redirectErrorStream(true).start();
        // redirectErrorStream merges stderr into this stream, and reading it to the end before
        // waitFor keeps the child from blocking on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit code fails the test, with the captured output as the message.
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}
