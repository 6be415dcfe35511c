package com.sysavio.watchpoint.pmm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

/**
 * PM25-PM31: the Struts pages under /pmm (partners, partner hierarchy, users, content classes,
 * jobs, schedules and schedule titles, image editor) run in the WAR behind PMMRequestProcessor,
 * which sends a request without a signed-in principal to /pmm/login.do and one whose PMM
 * credentials (the pmm/auth.xml permissions that the refused PMM licence leaves out) lack the URL
 * to /pmm/unAuthorizedAccess.do. No page is served past the gate; the gate pages themselves are.
 */
public class PmmPagesIT {

    private static final String BASE = "http://127.0.0.1:" + (8080 + Integer.getInteger("cms.port.offset", 0)) + "/cms";

    private static final String[] PAGES = { "/pmm/partners.do?method=getPartnersView",
            "/pmm/partnerManagement.do?method=getPartnerDetails&partnerId=1",
            "/pmm/partnerChildren.do?method=getChildrenForPartner&partnerId=1",
            "/pmm/partnerUsers.do?method=getUsersForPartner&partnerId=1",
            "/pmm/partnerContentClasses.do?partnerId=1", "/pmm/partnerJobs.do?method=getJobsForPartner&partnerId=1",
            "/pmm/jobManagement.do?method=getJob&id=1",
            "/pmm/schedules.do?spec=", "/pmm/scheduletitles.do?scheduleId=1", "/pmm/exportschedule.do?scheduleId=1",
            "/pmm/imageEditor.do" };

    private static HttpURLConnection get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    @Test
    public void everyPageIsHeldAtTheSignInOrPermissionGate() throws Exception {
        for (String page : PAGES) {
            HttpURLConnection c = get(page);
            assertEquals(page, 302, c.getResponseCode());
            String location = c.getHeaderField("Location");
            assertTrue(page + " -> " + location, location.matches(".*/cms/pmm/(login|unAuthorizedAccess)\\.do(;.*)?"));
        }
    }

    @Test
    public void theGatePagesAreServed() throws Exception {
        for (String[] gate : new String[][] { { "/pmm/login.do", "Sign in" }, { "/pmm/unAuthorizedAccess.do", "Access denied" } }) {
            HttpURLConnection c = get(gate[0]);
            assertEquals(gate[0], 200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                assertTrue(gate[0], new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(gate[1]));
            }
        }
    }
}
