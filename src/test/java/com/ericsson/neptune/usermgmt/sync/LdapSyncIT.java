package com.ericsson.neptune.usermgmt.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;

/**
 * NP7: a user of the directory is brought into the user table by the LDAP user synchronizer
 * (LdapUserSynchronizer, the one the scheduled LdapUserChangeScanner uses), here through REST
 * POST /users/sync. The directory is UnboundID's in-memory directory server on 127.0.0.1:10389
 * with stubs/ldap/cms.ldif, named by ldap.url in product/conf/neptune.properties.
 */
public class LdapSyncIT {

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
}
