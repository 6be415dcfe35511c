package com.sysavio.neptune.licensing;

import java.util.Properties;

import javax.ejb.Local;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * The licence manager of the application. No licence is installed in this build, so every
 * read refuses with InvalidLicenseException and each licensed feature stays off.
 */
@Stateless
@Local(ILicenseManager.class)
public class LicenseManager implements ILicenseManager {

    private static final Logger logger = Logger.getLogger(LicenseManager.class);

    @Override
    public String getProperty(String key) throws InvalidLicenseException {
        return getProperties().getProperty(key);
    }

    @Override
    public Properties getProperties() throws InvalidLicenseException {
        logger.debug("Licence requested, none is installed");
        throw new InvalidLicenseException("License info not found");
    }
}
