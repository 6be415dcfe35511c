/*
 * Sends raw GWT-RPC calls through RpcCall to the console's dispatcher and judges them by the
 * response text. One call goes to a path that no service serves. The same getUser call is made
 * first by the administrator and then by a newly created user whose only role set is Services. A
 * refusal shows as a body that starts with //EX and names the exception class.
 */
package com.sysavio.neptune.server.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;

/**
 * NP8: GWT-RPC calls through NeptuneRemoteServiceDispatcher reach the NeptuneRemoteService that
 * serves their path, and NeptuneAuthorizationManager refuses a caller lacking the permission (a
 * user of the seeded role Services, which may only view settings).
 */
public class DispatcherIT {

    static final String REALM = "service/neptune/realm";
    static final String REALM_SERVICE = "com.sysavio.neptune.ui.realm.client.rpc.IRealmService";

    @Test
    public void aPathThatNoServiceServesIsIncompatible() throws Exception {
        RpcCall call = RpcCall.admin("service/none/here", REALM_SERVICE, "getUser", "admin");
        assertTrue(call.toString(), call.body.startsWith("//EX"));
        assertTrue(call.body, call.body.contains("IncompatibleRemoteServiceException"));
    }

    @Test
    public void theServiceAnswersTheAdministratorAndRefusesAUserWithoutThePermission() throws Exception {
        RpcCall admin = RpcCall.admin(REALM, REALM_SERVICE, "getUser", "admin");
        assertTrue(admin.toString(), admin.ok());
        assertTrue(admin.body, admin.body.contains("\"admin\""));

        // System.nanoTime makes the user name differ on each run, so a user left behind by an
        // earlier failed run does not clash with this POST.
        String name = "np8" + System.nanoTime();
        RestCall created = RestCall.admin("POST", "/users", "{\"userName\":\"" + name
                + "\",\"password\":\"pw-1\",\"firstName\":\"No\",\"active\":true,\"roleSets\":[\"Services\"]}");
        assertEquals(created.toString(), 200, created.status);
        try {
            RpcCall refused = RpcCall.as(name, "pw-1", REALM, REALM_SERVICE, "getUser", "admin");
            assertTrue(refused.toString(), refused.body.startsWith("//EX"));
            assertTrue(refused.body, refused.body.contains("InsufficientRolesException"));
        } finally {
            RestCall.admin("DELETE", "/users/" + name, null);
        }
    }
}
