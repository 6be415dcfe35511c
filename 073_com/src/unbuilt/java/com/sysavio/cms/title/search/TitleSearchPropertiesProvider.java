/*
 * Reads two numeric search settings from the configuration service's property group for the search
 * preference path and falls back to fixed defaults. The service is looked up once, when the class
 * initialises, and both getters share it. Any failure, including a missing key, a non-numeric
 * value or a value that is not a String, is logged and the default is returned.
 */
package com.sysavio.cms.title.search;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import org.apache.log4j.Logger;

public class TitleSearchPropertiesProvider {
	private static String UI_PREFERENCE_PATH = "com.ericsson.cms.contentmgmt.search";
	private static final String TITLE_FETCH_SIZE = "titleFetchSize";
	private static final String EXPORT_SERVICE_TIMEOUT_KEY = "exportServiceTimeout";
	private final static Logger logger = Logger
			.getLogger(TitleSearchPropertiesProvider.class);
	private static IConfigurationService configurationService = (IConfigurationService) InjectionUtil.injectInstance(
			"cms/ConfigurationService/local",
			IConfigurationService.class);

	/**
	 * A missing key gives null, and parseLong rejects null, so the call returns the 60000 default.
	 */
	public static long getExportSearchServiceTimeout() {
		try {
			return Long.parseLong((String) configurationService.getProperties(
					UI_PREFERENCE_PATH).get(EXPORT_SERVICE_TIMEOUT_KEY));
		} catch (Exception e) {
			logger.error("Unable to load properties for Configuration Service.", e);
		}
		return 60000;
	}
	
	/**
	 * Falls back to 5000 whenever the property cannot be read or parsed as an int.
	 */
	public static int getMaxTitlesFetchSize() {
		try {
			return Integer.parseInt((String) configurationService.getProperties(
					UI_PREFERENCE_PATH).get(TITLE_FETCH_SIZE));
		} catch (Exception e) {
			logger.error("Unable to load properties for Configuration Service.", e);
		}
		return 5000;
	}
}
