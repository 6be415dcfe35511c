/*
 * Inserts a site and its partner row directly through JDBC, leaving every partner contact column
 * unset, then reads the site back over the content REST as the administrator and checks that the
 * partner element holds only the provider id.
 */
package com.ericsson.cms.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.cms.services.ContentRest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * CS9: a site whose partner has no contact (its contact columns are null, so Hibernate loads the
 * SitePartner contact component as null) reads back through the content services REST with its
 * partner, without contact fields.
 */
public class SitePartnerContactIT {

    @Test
    public void aSitePartnerWithoutContactReadsBack() throws Exception {
        String url = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
        // The nanosecond suffix keeps the name, which is also used as the provider id, distinct
        // between runs.
        String name = "sp-it-" + System.nanoTime();
        long id;
        try (Connection c = DriverManager.getConnection(url, "cms", "cms")) {
            // Draws the id from hibernate_sequence rather than choosing a number, so it cannot
            // clash with ids already issued from that sequence.
            ResultSet next = c.createStatement().executeQuery("SELECT nextval('hibernate_sequence')");
            next.next();
            id = next.getLong(1);
            try (PreparedStatement site = c.prepareStatement(
                    "INSERT INTO sites_site (id, site_type, name, active) VALUES (?, 'LOGICAL', ?, true)")) {
                site.setLong(1, id);
                site.setString(2, name);
                site.executeUpdate();
            }
            // The partner row is keyed by the site's id and sets only provider_id.
            try (PreparedStatement partner = c.prepareStatement(
                    "INSERT INTO sites_sitepartner (site_id, provider_id) VALUES (?, ?)")) {
                partner.setLong(1, id);
                partner.setString(2, name);
                partner.executeUpdate();
            }
        }
        ContentRest read = ContentRest.call("GET", "/v2/content/sites/" + id, "admin", "admin", "application/xml", null);
        assertEquals(read.toString(), 200, read.status);
        // The exact string match fails if any contact child is written inside the partner element.
        assertTrue(read.body, read.body.contains("<partner><providerId>" + name + "</providerId></partner>"));
    }
}
