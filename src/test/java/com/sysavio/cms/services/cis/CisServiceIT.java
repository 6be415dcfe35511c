/*
 * Drives the CIS SOAP endpoint by wrapping request elements in a SOAP 1.1 envelope and posting
 * them as text/xml with admin credentials. It then checks the reply text and, for registrations,
 * the rows stored in PostgreSQL over JDBC. makeTheSites inserts the fixed sites 9301 and 9302
 * before any test. on conflict do nothing lets that insert run again on a database that already
 * holds them. Both tests rely on these two ids.
 */
package com.sysavio.cms.services.cis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.cms.services.ContentRest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CI1: the CIS SOAP endpoint of the distribution sites (POST v1/content/cis/{siteId} of the
 * content services, SOAP 1.1): a service check and a notification registration, which is recorded
 * for the site, of a site with a CIS mode; a filter the CIS does not support is refused in the
 * reply; a site without CIS mode gets a SOAP fault. The two sites are written to the database
 * (cms.db.name) first.
 */
public class CisServiceIT {

    /**
     * Connects to a local PostgreSQL on port 5432; the database name comes from cms.db.name,
     * default cms, and the user and password are both cms.
     */
    private static final String DB = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
    /**
     * Namespace declarations shared by the check and the registration requests: the default
     * namespace is core, ns2 is gis and ns3 is cis.
     */
    private static final String CORE = "xmlns=\"http://www.scte.org/schemas/130-2/2008a/core\" "
            + "xmlns:ns2=\"http://www.scte.org/schemas/130-8/2011/gis\" xmlns:ns3=\"http://www.scte.org/schemas/130-4/2011/cis\"";

    @BeforeClass
    public static void makeTheSites() throws Exception {
        try (Connection db = DriverManager.getConnection(DB, "cms", "cms"); Statement st = db.createStatement()) {
            // Site 9301 has the CIS mode STDADI30; site 9302 has a null cis_mode and so should
            // draw a fault.
            st.executeUpdate("insert into sites_site (id, site_type, name, active, export_plugin_name, cis_mode) values "
                    + "(9301, 'DISTRIBUTION', 'it-cis-site', true, 'CSV', 'STDADI30'), "
                    + "(9302, 'DISTRIBUTION', 'it-no-cis-site', true, 'CSV', null) on conflict do nothing");
        }
    }

    private static ContentRest send(int siteId, String body) throws Exception {
        // text/xml serves as both Accept and Content-Type; the body element goes unchanged inside
        // soapenv:Body.
        return ContentRest.call("POST", "/v1/content/cis/" + siteId, "admin", "admin", "text/xml",
                "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header/>"
                        + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>");
    }

    /**
     * Builds a registration with a single callout address and one basic filter whose name is the
     * argument and whose value is prov-9.
     */
    private static String registration(String address, String filter) {
        return "<ns3:CISNotificationRegistrationRequest " + CORE + " identity=\"ads-1\" messageId=\"reg-1\">"
                + "<Callout message=\"CISNotification\"><Address type=\"SOAP 1.1\">" + address + "</Address></Callout>"
                + "<ns2:Query queryId=\"q-1\"><BasicQueryFilter><ns2:BasicFilterElement valueIsRegex=\"false\" name=\""
                + filter + "\" value=\"prov-9\"/></BasicQueryFilter></ns2:Query></ns3:CISNotificationRegistrationRequest>";
    }

    @Test
    public void answersTheServiceCheck() throws Exception {
        ContentRest check = send(9301, "<ServiceCheckRequest " + CORE + " messageId=\"check-1\" version=\"1.1\" identity=\"1\"/>");
        assertEquals(check.toString(), 200, check.status);
        // The reply must refer to messageId check-1 and carry an identity that starts with
        // CIS_9301_; StatusCode class 0 marks success.
        assertTrue(check.body, check.body.contains("<soapenv:Body><ServiceCheckResponse")
                && check.body.contains("messageRef=\"check-1\"") && check.body.contains("identity=\"CIS_9301_")
                && check.body.contains("<StatusCode class=\"0\"/>"));

        ContentRest noCis = send(9302, "<ServiceCheckRequest " + CORE + " messageId=\"check-2\"/>");
        // Only the fault text is asserted here, not the HTTP status.
        assertTrue(noCis.body, noCis.body.contains("Fault>") && noCis.body.contains("has no CIS mode"));
    }

    @Test
    public void recordsANotificationRegistration() throws Exception {
        // A clock-based address, so the database query finds only this run's registration.
        String address = "http://ads.example.com/cis/" + System.currentTimeMillis();
        ContentRest registered = send(9301, registration(address, "Provider_ID"));
        assertTrue(registered.body, registered.body.contains("CISNotificationRegistrationResponse")
                && registered.body.contains("messageRef=\"reg-1\"") && registered.body.contains("<StatusCode class=\"0\"/>"));
        try (Connection db = DriverManager.getConnection(DB, "cms", "cms");
                PreparedStatement query = db.prepareStatement("select f.name, f.value from cis_notification_registration r"
                        + " join cis_notification_filter f on f.registration_id = r.id where r.site_id = 9301 and r.address = ?")) {
            query.setString(1, address);
            ResultSet row = query.executeQuery();
            assertTrue("the registration is recorded", row.next());
            // Name and value are joined as name=value, which must give Provider_ID=prov-9.
            assertEquals("Provider_ID=prov-9", row.getString(1) + "=" + row.getString(2));
        }

        // The same address with the filter name Title: the reply must carry StatusCode class 1
        // with a note naming the unsupported filter.
        ContentRest refused = send(9301, registration(address, "Title"));
        assertTrue(refused.body, refused.body.contains("<StatusCode class=\"1\"><Note>Query filter Title is not supported"));
    }
}
