/*
 * Fetches one named setting with an HTTP GET to the settings service URL, with the name appended
 * as the last path segment, and returns the response body only for status 200. Any other status,
 * or any exception while building or running the request, yields an empty string, so callers read
 * "" as "no value". The HTTP client and method factory are injected through setters and must be
 * set before the first call.
 */
package com.ericsson.neptune.configuration.settings.service;

import com.ericsson.neptune.http.HttpMethodFactory;
import com.sysavio.neptune.configuration.settings.service.INeptuneSettingsService;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class SimpleNeptuneSettingsService implements INeptuneSettingsService {
    
    private static final String DEFAULT_CMS_SERVICES_SETTINGS_URL = "/cms/services/settings";

    private static Logger logger = Logger.getLogger(SimpleNeptuneSettingsService.class);
    
    private HttpClient httpClient;
    
    private HttpMethodFactory httpMethodFactory;
    
    private String settingsServiceUrl = DEFAULT_CMS_SERVICES_SETTINGS_URL;
    
    @Override
    public String getSettingString(final String name) {
        logger.debug("Getting neptune settings");
        GetMethod get = null;
        try {
         
            // For example, the name "x.y" with the default base gives the path
            // "/cms/services/settings/x.y".
            get = httpMethodFactory.get(settingsServiceUrl + "/" + name);
            httpClient.executeMethod(get);
            return 200 == get.getStatusCode() ? get.getResponseBodyAsString() : "";
            
        } catch (Exception e) {
            logger.warn("error when fetching settings from neptune", e);
            return "";
        } finally {
            // The GET stays null if the factory threw, so there is nothing to release; otherwise
            // the connection is released even after a non-200 status or a failure.
            if (get != null) {
                get.releaseConnection();
            }
        }
    }

    @Autowired
    public void setHttpMethodFactory(HttpMethodFactory httpMethodFactory) {
        this.httpMethodFactory = httpMethodFactory;
    }
    
    public void setSettingsServiceUrl(String settingsServiceUrl) {
        this.settingsServiceUrl = settingsServiceUrl;
    }

    @Autowired
    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

}
