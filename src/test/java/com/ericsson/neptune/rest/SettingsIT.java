package com.ericsson.neptune.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * NP2: GET/PUT /cms/services/settings[/{group}] through the configuration service.
 */
public class SettingsIT {

    @Test
    public void readsAndSavesSettingGroups() throws Exception {
        RestCall all = RestCall.admin("GET", "/settings", null);
        assertEquals(all.toString(), 200, all.status);
        assertTrue(all.body, all.body.contains("com.ericsson.cms.neptune.ldap"));

        RestCall ldap = RestCall.admin("GET", "/settings/com.ericsson.cms.neptune.ldap", null);
        assertEquals(ldap.toString(), 200, ldap.status);
        assertTrue(ldap.body, ldap.body.contains("cron_expression"));

        String value = "v" + System.currentTimeMillis();
        RestCall saved = RestCall.admin("PUT", "/settings/com.ericsson.neptune.it", "{\"greeting\":\"" + value + "\"}");
        assertEquals(saved.toString(), 200, saved.status);
        RestCall read = RestCall.admin("GET", "/settings/com.ericsson.neptune.it", null);
        assertEquals(read.toString(), 200, read.status);
        assertTrue(read.body, read.body.contains("\"greeting\":\"" + value + "\""));

        RestCall savedAll = RestCall.admin("PUT", "/settings", "{\"settingGroups\":[{\"settingGroup\":"
                + "{\"path\":\"com.ericsson.neptune.it\",\"settings\":{\"greeting\":\"all-" + value + "\"}}}]}");
        assertEquals(savedAll.toString(), 200, savedAll.status);
        assertTrue(savedAll.body, savedAll.body.contains("\"greeting\":\"all-" + value + "\""));
    }
}
