package com.sysavio.cms.workflow.license;

import static org.junit.Assert.fail;

import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.workflow.license.ILicenseProvider;

import org.junit.Assume;
import org.junit.Test;

/**
 * WF22: the workflow engine's licence bridge, loaded by name as the engine loads it, asks the
 * started program's licensing REST service (localhost:8080) and, as no licence is granted,
 * refuses with InvalidLicenseException. The bridge knows port 8080 only: the test skips when the
 * program runs with a port offset.
 */
public class LicenseProviderIT {

    @Test
    public void refusesWithoutLicence() throws Exception {
        Assume.assumeTrue(Integer.getInteger("cms.port.offset", 0) == 0);
        ILicenseProvider provider = (ILicenseProvider) Class.forName("com.sysavio.cms.workflow.license.LicenseProvider")
                .getDeclaredConstructor().newInstance();
        try {
            provider.getProperty("IsRCSOnly");
            fail("the licence bridge answered without a licence");
        } catch (InvalidLicenseException expected) {
            // no licence
        }
        try {
            provider.getProperties();
            fail("the licence bridge answered without a licence");
        } catch (InvalidLicenseException expected) {
            // no licence
        }
    }
}
