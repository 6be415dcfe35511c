/*
 * Loads service.properties once, at class load, from the product directory system property plus
 * /conf/workflow, and serves int and boolean settings with caller defaults. If the file cannot be
 * read, isLoaded turns false and every getter returns its default.
 */
package com.sysavio.cms.workflow.eventhandler.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Util {

    private static final Logger LOGGER = Logger.getLogger(Util.class);
    private static final String WORKFLOW_CONF_DIR = "/conf/workflow";
    private static final String SERVICE_PROPERTIES = "/service.properties";
    private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    
    private static final Properties properties = new Properties();
    /**
     * Declared before the static block so its initializer runs first; otherwise a false set by a
     * failed load would be overwritten with true.
     */
    private static boolean isLoaded = true;
    
    static {
        loadProperties();
    }
    
    private Util() {
    }
    
    private static void loadProperties() {
        File configFile = new File(
                new StringBuilder(System.getProperty(PRODUCT_DIR)).append(WORKFLOW_CONF_DIR).toString(),
                SERVICE_PROPERTIES);

        try (InputStream inputStream = Files.newInputStream(configFile.toPath())){
            properties.load(inputStream);
        } catch (IOException e) {
            LOGGER.error("Failed to load properties file. Default values will be used", e);
            isLoaded = false;
        }
    }
    
    public static Integer getProperty(String propKey, int defaultVal) {
        if (!isLoaded) {
            return defaultVal;
        }

        String val = properties.getProperty(propKey);
        // Missing or empty values and, below, unparsable ones such as abc all fall back to the
        // default.
        if (StringUtils.isEmpty(val)) {
            return defaultVal;
        }

        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            LOGGER.error("NumberFormatException.", e);
            return defaultVal;
        }
    }
    
    public static Boolean getProperty(String propKey, boolean defaultVal) {
        if (!isLoaded) {
            return defaultVal;
        }

        String val = properties.getProperty(propKey);
        if (StringUtils.isEmpty(val)) {
            return defaultVal;
        }

        // Unlike the int getter there is no fallback for bad text: only true, in any case, gives
        // true, and yes gives false.
        return Boolean.parseBoolean(val);
    }
    
    public static void sleep(long interval) {
        try {
            Thread.sleep(interval);
        } catch (InterruptedException ex) {
            LOGGER.error("Exception occurs in Thread#sleep.", ex);
            // Restores the interrupt flag so callers such as a retry loop can see the interruption
            // and stop.
            Thread.currentThread().interrupt();
        }
    }
}
