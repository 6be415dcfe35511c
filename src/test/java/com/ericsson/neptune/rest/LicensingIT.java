package com.ericsson.neptune.rest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * NP5: /cms/services/licensing answers from the licence manager, which holds no licence and
 * refuses (400, no licence properties); without a principal the call gets 401.
 */
public class LicensingIT {

    @Test
    public void refusesAsUnlicensed() throws Exception {
        RestCall all = RestCall.admin("GET", "/licensing", null);
        assertEquals(all.toString(), 400, all.status);
        assertEquals("", all.body);
        RestCall key = RestCall.admin("GET", "/licensing/getProperty?key=TSTVLicense", null);
        assertEquals(key.toString(), 400, key.status);
        assertEquals(401, RestCall.call("GET", "/licensing", null, null, null).status);
    }
}
