/*
 * Checks that a new LicenseManager throws InvalidLicenseException both for the whole property set
 * and for each of three named keys; any read that returns instead of throwing reaches fail.
 */
package com.sysavio.neptune.licensing;

import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * No licence exists in this build: the licence manager refuses every read.
 */
public class LicenseManagerTest {

    @Test
    public void everyReadIsRefused() {
        LicenseManager manager = new LicenseManager();
        try {
            manager.getProperties();
            fail("licence properties were given");
        } catch (InvalidLicenseException expected) {
        }
        // Each key has its own try, so a key that is given fails the test with that key's name.
        for (String key : new String[] { "TSTVLicense", "SchedulerLicense", "PMMLicense" }) {
            try {
                manager.getProperty(key);
                fail(key + " was given");
            } catch (InvalidLicenseException expected) {
            }
        }
    }
}
