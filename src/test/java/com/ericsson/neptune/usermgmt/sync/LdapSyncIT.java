package com.ericsson.neptune.usermgmt.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;

/**
 * NP7: a user of the directory is brought into the user table by the LDAP user synchronizer
 * (LdapUserSynchronizer, the one the scheduled LdapUserChangeScanner uses), here through REST
 * POST /users/sync. The directory is UnboundID's in-memory directory server on 127.0.0.1:10389
 * with stubs/ldap/cms.ldif, named by ldap.url in product/conf/neptune.properties. The scheduled
 * scan (LdapSynchJob) runs on the cron of the setting group com.ericsson.cms.neptune.ldap, which
 * LdapSynchManager reads as the user services (every ldap.sync.settingsCheckMinutes).
 */
public class LdapSyncIT {

    private static final String GROUP = "com.ericsson.cms.neptune.ldap";

    @Test
    public void aDirectoryUserIsBroughtInWithItsAttributes() throws Exception {
        RestCall sync = RestCall.admin("POST", "/users/sync?username=ldapuser&password=ldap-Secret-1", null);
        assertEquals(sync.toString(), 200, sync.status);
        RestCall user = RestCall.admin("GET", "/users/ldapuser", null);
        assertEquals(user.toString(), 200, user.status);
        assertTrue(user.body, user.body.contains("\"firstName\":\"Lena\"") && user.body.contains("\"location\":\"Stockholm\""));
    }

    @Test
    public void aWrongPasswordOrAnUnknownUserIsNotSynchronized() throws Exception {
        assertEquals(500, RestCall.admin("POST", "/users/sync?username=ldapuser&password=wrong", null).status);
        assertEquals(500, RestCall.admin("POST", "/users/sync?username=nobody&password=x", null).status);
        assertEquals(404, RestCall.admin("GET", "/users/nobody", null).status);
    }

    /** A user deleted from the table comes back by the scan once the cron says every 5 seconds. */
    @Test
    public void aChangedCronReschedulesTheScan() throws Exception {
        RestCall.admin("DELETE", "/users/ldapuser", null);
        assertEquals(404, RestCall.admin("GET", "/users/ldapuser", null).status);
        RestCall cron = RestCall.admin("PUT", "/settings/" + GROUP, "{\"cron_expression\":\"0/5 * * * * ? *\"}");
        assertEquals(cron.toString(), 200, cron.status);
        try {
            long end = System.currentTimeMillis() + 150000;
            while (RestCall.admin("GET", "/users/ldapuser", null).status != 200 && System.currentTimeMillis() < end) {
                Thread.sleep(2000);
            }
            assertEquals(200, RestCall.admin("GET", "/users/ldapuser", null).status);
        } finally {
            RestCall.admin("PUT", "/settings/" + GROUP, "{\"cron_expression\":\"0 0 0 1/1 * ? *\"}");
        }
    }
}
