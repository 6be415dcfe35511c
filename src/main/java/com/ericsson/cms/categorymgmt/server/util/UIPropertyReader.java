/*
 * Supplies server info as a string map read from ui.properties in the categoryMgmt configuration
 * folder. The configuration service is looked up by its JNDI name on each call. If the lookup, the
 * file fetch or the parse fails, the error is logged and an empty map is returned instead of an
 * exception.
 */
package com.ericsson.cms.categorymgmt.server.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.infoprovider.IServerInfoProvider;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.util.PropertyFileReader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class UIPropertyReader implements IServerInfoProvider{
    private static String CONFIG_DIR = "categoryMgmt";
    private static String CONFIG_FILE_NAME = "ui.properties";

    private static final Logger logger = Logger.getLogger(UIPropertyReader.class);
    
	/**
	 * Nothing is cached, so each call reads the file again and picks up edits to it.
	 */
	public Map<String, String> getInfo() {
		Map<String, String> infoMap = new HashMap<String, String>();
        File uiConfig = null;
        try {
            IConfigurationService configReaderService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
            uiConfig = configReaderService.getFile(CONFIG_DIR, CONFIG_FILE_NAME);
            infoMap = PropertyFileReader.readProperties(uiConfig);
        } catch (Exception e) {
            logger.error(e.getMessage());
            // uiConfig is still null when getFile threw, so the message then falls back to the
            // bare file name instead of a full path.
            logger.error("Unable to load properties from " + (uiConfig != null ? uiConfig.getAbsolutePath() : CONFIG_FILE_NAME));
        }   
        
		// On failure this is the empty map created at the start, since the assignment inside the
		// try never ran.
		return infoMap;
	}
}
