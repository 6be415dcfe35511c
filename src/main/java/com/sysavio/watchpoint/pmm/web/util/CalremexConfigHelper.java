package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Settings of the image editor page (address, organization, company and the editor's own licence
 * keys), read from the configuration file pmm/calremex.properties. Without that file the
 * properties are empty and the editor stays unlicensed.
 */
public final class CalremexConfigHelper {

    private static final Logger logger = Logger.getLogger(CalremexConfigHelper.class);
    private static final String FOLDER = "pmm";
    private static final String FILE_NAME = "calremex.properties";
    private static final CalremexConfigHelper INSTANCE = new CalremexConfigHelper();

    private CalremexConfigHelper() {
    }

    public static CalremexConfigHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the file on every call, so a changed file shows on the next page load.
     */
    public Properties getProperties() {
        Properties properties = new Properties();
        IConfigurationService configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local",
                IConfigurationService.class);
        File file = configurationService.getFile(FOLDER, FILE_NAME);
        if (file == null) {
            logger.debug("No image editor settings " + FOLDER + "/" + FILE_NAME);
            return properties;
        }
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            logger.error("Cannot read the image editor settings " + file, e);
        }
        return properties;
    }
}
