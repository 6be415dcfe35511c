package com.sysavio.cms.contentmgmt.ejb;

import static org.junit.Assert.assertEquals;

import com.ericsson.neptune.rest.RestCall;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;

import org.junit.Test;

/**
 * CS23: an EJB called while a signed-in user's request is served sees that user as its caller
 * (LocalSignInFilter runs the request as the user in the deployment's security domain): the
 * contract REST's copyright-holder ingest is audited by AuditManager under
 * sessionContext.getCallerPrincipal(), which is the user who signed in.
 */
public class CallerPrincipalIT {

    @Test
    public void theAuditNamesTheSignedInUser() throws Exception {
        // nanoTime makes the user name unique, so the audit lookup below matches only this run's
        // row.
        String user = "cs23-" + System.nanoTime();
        assertEquals(200, RestCall.admin("POST", "/users", "{\"userName\":\"" + user
                + "\",\"password\":\"pw-1\",\"firstName\":\"Au\",\"active\":true,\"roleSets\":[\"Services\"]}").status);
        try {
            // The bulk endpoint sits beside the REST services: replacing the trailing /services of
            // the base URL with /contractmanager/bulk keeps the host, port and context.
            HttpURLConnection c = (HttpURLConnection) new URL(RestCall.BASE.replaceFirst("/services$", "/contractmanager/bulk"))
                    .openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/xml");
            c.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString((user + ":pw-1").getBytes(StandardCharsets.UTF_8)));
            try (OutputStream out = c.getOutputStream()) {
                // The user name is the holder's name and externalId, so this ingest's audit
                // message holds it in quotes, which the LIKE pattern below searches for.
                out.write(("<resources><copyrightHolder id=\"h1\"><name>" + user + "</name><externalId>" + user
                        + "</externalId><address>Street 1</address><affiliation>IT</affiliation></copyrightHolder></resources>").getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
            try (Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/"
                    + System.getProperty("cms.db.name", "cms"), "cms", "cms");
                    PreparedStatement st = db.prepareStatement("SELECT user_name FROM cm_audit WHERE audit_message LIKE ?")) {
                st.setString(1, "%\"" + user + "\"%");
                ResultSet audit = st.executeQuery();
                audit.next();
                // The first matching row's user name must be the signed-in user, not the admin who
                // created that user.
                assertEquals(user, audit.getString(1));
            }
        } finally {
            RestCall.admin("DELETE", "/users/" + user, null);
        }
    }
}
