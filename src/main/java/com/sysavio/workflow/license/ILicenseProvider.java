package com.sysavio.workflow.license;

import java.util.Properties;

/**
 * Gives the properties of the product's licence.
 */
public interface ILicenseProvider {

    /** All licence properties. */
    Properties getProperties() throws Exception;

    /** One licence property. */
    String getProperty(String propertyKey) throws Exception;
}
