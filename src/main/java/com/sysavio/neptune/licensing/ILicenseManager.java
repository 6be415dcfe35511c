package com.sysavio.neptune.licensing;

import java.util.Properties;

/**
 * Reads the properties of the installed licence (for example "SchedulerLicense",
 * "ContractMgrLicense", "IsRCSOnly", "wholesale"). Without a genuine licence every call throws
 * InvalidLicenseException.
 */
public interface ILicenseManager {

    /**
     * @return the value of the licence property, or null if the licence does not set it
     * @throws InvalidLicenseException if no valid licence is installed
     */
    String getProperty(String key) throws InvalidLicenseException;

    /**
     * @return all properties of the licence
     * @throws InvalidLicenseException if no valid licence is installed
     */
    Properties getProperties() throws InvalidLicenseException;
}
