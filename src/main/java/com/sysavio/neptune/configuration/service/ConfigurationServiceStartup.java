package com.sysavio.neptune.configuration.service;

import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;

/**
 * Brings up the configuration service when the application starts: the beans that depend on
 * "Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService" start after
 * it has read the setting groups once.
 */
@Singleton(name = "Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService")
@Startup
public class ConfigurationServiceStartup {

    private static final Logger logger = Logger.getLogger(ConfigurationServiceStartup.class);

    @EJB
    private IConfigurationService configurationService;

    @PostConstruct
    public void start() {
        logger.info("Configuration folder: " + UserConfigurationFactory.getNeptuneConfigurationDirectory()
                + ", install folder: " + configurationService.getInstallDirectory());
        String groups = configurationService.getAllSettingDefinitionsAsJSON();
        logger.info("Setting groups: " + groups.length() + " characters of JSON read");
    }
}
