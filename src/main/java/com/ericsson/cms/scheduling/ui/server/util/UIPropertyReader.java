/*
 * Builds the property map the scheduler UI gets from the server: it loads the scheduler UI
 * configuration group, adds scheduler and PMM license values under fixed keys, then rewrites the
 * executions hours setting as a plain integer. The license managers come from injection when the
 * class or instance is created, but the configuration service is looked up again on each call. If
 * a license lookup throws InvalidLicenseException, the error is logged and that key reports
 * "false".
 */
package com.ericsson.cms.scheduling.ui.server.util;

import com.ericsson.cms.scheduler.authorization.ISchedulerLicenseManager;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.infoprovider.IServerInfoProvider;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implementation of {@link IServerInfoProvider} to read up the server
 * properties related to scheduler and its ui.
 * 
 * 
 */

public class UIPropertyReader implements IServerInfoProvider {
    
    private static final String SCHEDULER_UI_PROPERTIES_GROUP_NAME = "com.ericsson.cms.scheduler.ui";

    private static final String CONF_EXECUTIONS_NUMHOURS = "scheduler.executions.numHours";

    private static final int DEFAULT_EXECUTIONS_NUMHOURS = 72;
    
    private static final String SCHEDULER_LICENSE_KEY = "SchedulerLicense";
    
    private static final String PMM_LICENSE_KEY = "PMMLicense";
    
    private ISchedulerLicenseManager schedulerLicenseManager = (ISchedulerLicenseManager) InjectionUtil
            .injectInstance("cms/SchedulerLicenseManager/local", ISchedulerLicenseManager.class);
    
    /**
     * Static, so it is injected once when the class loads and shared by every instance, unlike the
     * per-instance scheduler license manager.
     */
    private static ILicenseManager licenseManager = (ILicenseManager) InjectionUtil
            .injectInstance("cms/LicenseManager/local", ILicenseManager.class);
    
    private Logger logger = Logger.getLogger(UIPropertyReader.class);
    
    
    /**
     * {@inheritDoc}
     * 
     */
    public Map<String, String> getInfo() {
        // The map returned here is changed in place below, so it must be non-null and accept put.
        Map<String, String> info = getConfigurationService().getProperties(SCHEDULER_UI_PROPERTIES_GROUP_NAME);
        
        info.put(SCHEDULER_LICENSE_KEY, getSchedulerLicenseInfo());
        
        info.put(PMM_LICENSE_KEY, getPMMLicenseInfo());
        
        // Runs last so the returned map always holds a parseable integer for the hours key.
        validateNumHoursProperty(info);
        return info;
    }
    
    /**
     * Makes a call to scheduler license manager to know if scheduler is licensed.
     * 
     * @return true if license is present
     */
    private String getSchedulerLicenseInfo() {
        String isLicensed = "false";
        try {
            // Turns the boolean into "true" or "false"; on failure the "false" default stays.
            isLicensed = String.valueOf(schedulerLicenseManager.isLicensed());
        } catch (InvalidLicenseException e) {
            logger.error("Error reading scheduler license : " + e, e);
        }
        
        return isLicensed;
    }
    
    /**
     * Makes a call to license manager to know if pmm is licensed.
     * 
     * @return true if license is present
     */
    private String getPMMLicenseInfo() {
        String isLicensed = "false";
        try {
            // The property value is passed through as text, so only a failed lookup forces
            // "false".
            isLicensed = String.valueOf(licenseManager.getProperty(PMM_LICENSE_KEY));
        } catch (InvalidLicenseException e) {
            logger.error("Error reading PMM license : " + e, e);
        }
        
        return isLicensed;
    }
    
    /**
     * Validate the numHours property and
     * correct it if invalid.
     * 
     * @param info
     */
    private void validateNumHoursProperty(Map<String, String> info) {
        String numHoursStr = info.get(CONF_EXECUTIONS_NUMHOURS);
        int numHours = DEFAULT_EXECUTIONS_NUMHOURS;
        if (numHoursStr != null) {
            numHoursStr = numHoursStr.trim();
            try {
                // For example, " 48 " is trimmed and parsed to 48, while "abc" logs a warning and
                // keeps 72. No range check is made, so a negative number is kept as parsed.
                numHours = Integer.parseInt(numHoursStr);
            } catch (Exception e) {
                logger.warn("Invalid executions list - number of hours configuration: [" + numHoursStr + 
                        "]. Using default value: [" + DEFAULT_EXECUTIONS_NUMHOURS + "]");
            }
        }
        // Always written back, so a missing key also ends up as "72", with no warning logged.
        info.put(CONF_EXECUTIONS_NUMHOURS, String.valueOf(numHours));
    }
    
    /**
     * Get the {@link IConfigurationService}.
     * 
     * @return the configuration service.
     */
    private static IConfigurationService getConfigurationService() {
        String jndiName = "cms/ConfigurationService/local";
        return InjectionUtil.injectInstance(jndiName, IConfigurationService.class);
    }
}
