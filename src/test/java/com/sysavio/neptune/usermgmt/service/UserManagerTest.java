package com.sysavio.neptune.usermgmt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Passwords are stored as the sign-in checks them: the SHA-1 of the password in lower-case hex.
 */
public class UserManagerTest {

    @Test
    public void passwordsAreStoredAsTheirSha1InHex() {
        // the hash of "admin" that sql/neptune.sql seeds for the administrator
        assertEquals("d033e22ae348aeb5660fc2140aec35850c4da997", UserManager.hash("admin"));
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", UserManager.hash(""));
        assertNull("a user without password keeps none", UserManager.hash(null));
    }
}
