package com.sysavio.cms.content_trafficking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.neptune.rest.RestCall;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * PM33: the user lifecycle callback (UserActionCallbackImpl, a service of IUserActionCallback)
 * as the user REST (/cms/services/users) reaches it. On create it asks the planning licence
 * first: the refused licence leaves the new user unlinked although an active SELF partner
 * exists. Before a delete it removes the user's partner links. The partner and its link are
 * written to the started program's database (-Dcms.db.name), as the partner REST that makes
 * them is behind the refused licence.
 */
public class UserActionCallbackIT {

    private static final String URL = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
    private static final long PARTNER = 9_330_000L + System.currentTimeMillis() % 10_000L;

    @Test
    public void createStopsAtTheLicenceAndDeleteDropsThePartnerLinks() throws Exception {
        String name = "pm33-it-" + System.currentTimeMillis();
        try (Connection db = DriverManager.getConnection(URL, "cms", "cms")) {
            update(db, "insert into pmm_partner (id, name, type, is_active) values (?, ?, 'SELF', 1)", PARTNER, name);
            try {
                RestCall created = RestCall.admin("POST", "/users", "{\"userName\":\"" + name
                        + "\",\"password\":\"pw-1\",\"active\":true,\"roleSets\":[\"Administrator\"]}");
                assertEquals(created.toString(), 200, created.status);
                assertTrue(created.body, created.body.contains("User created with id"));
                assertEquals(0, links(db, name));

                update(db, "insert into pmm_partner_user (id, partner_id, user_name) values (?, ?, ?)", PARTNER, PARTNER, name);
                RestCall deleted = RestCall.admin("DELETE", "/users/" + name, null);
                assertEquals(deleted.toString(), 200, deleted.status);
                assertEquals(0, links(db, name));
            } finally {
                update(db, "delete from pmm_partner_user where partner_id = ?", PARTNER);
                update(db, "delete from pmm_partner where id = ?", PARTNER);
            }
        }
    }

    private static int links(Connection db, String userName) throws Exception {
        try (PreparedStatement s = db.prepareStatement("select count(*) from pmm_partner_user where user_name = ?")) {
            s.setString(1, userName);
            try (ResultSet r = s.executeQuery()) {
                r.next();
                return r.getInt(1);
            }
        }
    }

    private static void update(Connection db, String sql, Object... values) throws Exception {
        try (PreparedStatement s = db.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                s.setObject(i + 1, values[i]);
            }
            s.executeUpdate();
        }
    }
}
