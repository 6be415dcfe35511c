/*
 * Static helper that reads the export search service timeout, in milliseconds, from the
 * configuration service.
 */
package com.sysavio.cms.title.search;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import org.apache.log4j.Logger;

public class TitleSearchPropertiesProvider {
   
    private static final String UI_PREFERENCE_PATH = "com.ericsson.cms.contentmgmt.search";
    private static final String EXPORT_SERVICE_TIMEOUT_KEY = "exportServiceTimeout";

    public static final int MAX_RECORD = 10000;

    private static final Logger logger = Logger.getLogger(TitleSearchPropertiesProvider.class);

    /**
     * Resolved once when the class loads and shared by all calls.
     */
    private static IConfigurationService configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
    /**
     * Private so the class is used only through its static members.
     */
    private TitleSearchPropertiesProvider() {
    }

    public static long getExportSearchServiceTimeout() {
        // default timeout = 60 sec
        long timeout = 60000;

        // Any exception, such as a missing key (parseLong on null throws) or a non-numeric value,
        // is logged and leaves the 60000 default in place.
        try {
            timeout = Long.parseLong(configurationService.getProperties(UI_PREFERENCE_PATH)
                    .get(EXPORT_SERVICE_TIMEOUT_KEY));
        } catch (Exception e) {
            logger.error("Unable to load properties for Configuration Service.", e);
        }
        
        return timeout;
    }

}
