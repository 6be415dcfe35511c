/*
 * Reads all setting groups and single ones, saves a group both alone and through the bulk PUT, and
 * checks that a value the provider-ID validator refuses is neither saved nor kept.
 * ignoreValidation=true must save that same value anyway. Partner rows are put straight into
 * pmm_partner through TitleSearchIT.sql, and a finally block undoes both the setting and the rows.
 */
package com.ericsson.neptune.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.cms.title.search.TitleSearchIT;

import org.junit.Test;

/**
 * NP2: GET/PUT /cms/services/settings[/{group}] through the configuration service, which runs the
 * settings' validators unless asked to ignore them.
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

        // A per-run value, so the later read cannot match a value saved by an earlier run.
        String value = "v" + System.currentTimeMillis();
        RestCall saved = RestCall.admin("PUT", "/settings/com.ericsson.neptune.it", "{\"greeting\":\"" + value + "\"}");
        assertEquals(saved.toString(), 200, saved.status);
        RestCall read = RestCall.admin("GET", "/settings/com.ericsson.neptune.it", null);
        assertEquals(read.toString(), 200, read.status);
        assertTrue(read.body, read.body.contains("\"greeting\":\"" + value + "\""));

        // The bulk PUT wraps each group as settingGroup with path and settings; its response must
        // echo the newly saved value.
        RestCall savedAll = RestCall.admin("PUT", "/settings", "{\"settingGroups\":[{\"settingGroup\":"
                + "{\"path\":\"com.ericsson.neptune.it\",\"settings\":{\"greeting\":\"all-" + value + "\"}}}]}");
        assertEquals(savedAll.toString(), 200, savedAll.status);
        assertTrue(savedAll.body, savedAll.body.contains("\"greeting\":\"all-" + value + "\""));
    }

    /**
     * Provider IDs may not turn case-insensitive while two partners' IDs differ in case alone
     * (ProviderIdCaseInsensitiveValidator); ignoreValidation=true saves it all the same.
     */
    @Test
    public void aSettingItsValidatorRefusesIsNotSaved() throws Exception {
        String group = "/settings/com.ericsson.cms.contentmgmt";
        // Example: if n is np-it-123, the provider IDs become np-it-123-p and NP-IT-123-P, which
        // differ only in case.
        String n = "np-it-" + System.nanoTime();
        // The two placeholders take the partner name and its provider_id; the id comes from
        // hibernate_sequence.
        String insert = "INSERT INTO pmm_partner (id, name, type, provider_id) VALUES (nextval('hibernate_sequence'), ?, 'SOURCE', ?)";
        TitleSearchIT.sql(insert, n + "-a", n + "-p");
        TitleSearchIT.sql(insert, n + "-b", n.toUpperCase() + "-P");
        try {
            // The validator refuses the change with 500, and the next GET must still not show
            // false.
            RestCall refused = RestCall.admin("PUT", group, "{\"ProviderIdCaseSensitive\":\"false\"}");
            assertEquals(refused.toString(), 500, refused.status);
            assertTrue(refused.body, refused.body.contains("Unable to change the case sensitivity of Provider ID"));
            assertTrue(!RestCall.admin("GET", group, null).body.contains("\"ProviderIdCaseSensitive\":\"false\""));
            assertEquals(200, RestCall.admin("PUT", group + "?ignoreValidation=true", "{\"ProviderIdCaseSensitive\":\"false\"}").status);
            assertTrue(RestCall.admin("GET", group, null).body.contains("\"ProviderIdCaseSensitive\":\"false\""));
        } finally {
            RestCall.admin("PUT", group, "{\"ProviderIdCaseSensitive\":\"true\"}");
            TitleSearchIT.sql("DELETE FROM pmm_partner WHERE name LIKE ?", n + "-%");
        }
    }
}
