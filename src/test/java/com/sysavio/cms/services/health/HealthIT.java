package com.sysavio.cms.services.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sysavio.cms.services.ContentRest;

/**
 * CS18: the health check of the content services REST (GET cms/health) answers 200 when the
 * database answers (the tenant count of the partner manager) and names the cluster members.
 */
public class HealthIT {

    @Test
    public void healthAnswersWithTheClusterMembers() throws Exception {
        ContentRest health = ContentRest.call("GET", "/cms/health", "admin", "admin", "text/plain", null);
        assertEquals(health.toString(), 200, health.status);
        assertTrue(health.body, health.body.startsWith("CMS alive and reachable , master = "));
        assertTrue(health.body, health.body.contains("[this]"));
    }
}
