package com.ericsson.neptune.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * NP1: the sign-in stand-in (LocalSignInFilter) signs the seeded administrator in with HTTP Basic
 * against CMS_USER; LocalAuthorizationFilter reads the roles from the role/permission tables.
 */
public class SignInIT {

    @Test
    public void adminSignsInAndOthersGet401() throws Exception {
        RestCall anonymous = RestCall.call("GET", "/users/self", null, null, null);
        assertEquals(anonymous.toString(), 401, anonymous.status);
        assertNotNull("asks for Basic credentials", anonymous.authenticate);
        assertEquals(401, RestCall.call("GET", "/users/self", "admin", "wrong", null).status);

        RestCall self = RestCall.admin("GET", "/users/self", null);
        assertEquals(self.toString(), 200, self.status);
        assertTrue(self.body, self.body.contains("\"userName\":\"admin\""));
        assertTrue("roles come from the tables: " + self.body, self.body.contains("UserManagement_View"));
    }
}
