/*
 * Fetches a file's content over HTTP from a content server and returns the response body as a
 * string. The request URL joins a base URL, the file path and an access_token query parameter. The
 * base URL and the configuration service are resolved lazily on first use and cached in fields for
 * later calls. IO or URI errors are logged with the file path and rethrown as NeptuneException
 * carrying the original message.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.portal.content.client.title.service.IContentAccessService;
import com.sysavio.cms.portal.content.server.util.HttpUtil;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ContentAccessService implements IContentAccessService, NeptuneRemoteService
{
    private static final Logger logger = Logger.getLogger(ContentAccessService.class);
    public static final String DEFAULT_BASE_URL = "http://app:8081/";
    public static final String FILE_MANAGER_SETTING = "com.ericsson.cms.filemanager.contentserver";
    public static final String INTERNAL_CONTENT_SERVER_URL = "internalContentServerURL";
    private static final String ACCESS_TOKE = "access_token";
    private IConfigurationService configurationService;
    private String baseUrl;
    @Override
    public String getFileContent(String filePath) throws NeptuneException {
        // An absent token does not skip the parameter; it is still sent, with an empty value.
        String accessToken = HttpUtil.getAccessToken().orElse("");
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put(ACCESS_TOKE,accessToken);
        String url = null;
        try {
            url = HttpUtil.buildURI(getBaseUrl(),filePath,queryMap).toString();
            return HttpUtil.getHttpResponseBody(url);
        } catch (IOException | URISyntaxException e) {
            // the url carries the access token, so only the file path is logged
            logger.error("fail to request the url for file "+filePath, e);
            throw new NeptuneException(e.getMessage());
        }
    }

    private String getBaseUrl() {


        // StringUtils.isEmpty treats null and "" alike, so a configured empty value is looked up
        // again on each call instead of being cached.
        if(StringUtils.isEmpty(baseUrl)) {
            Map<String, String> property = getConfigurationService().getProperties(FILE_MANAGER_SETTING);
            // The default is used both when the setting group is missing and when it lacks the URL
            // key.
            if(property != null && property.containsKey(INTERNAL_CONTENT_SERVER_URL)) {
                baseUrl = property.get(INTERNAL_CONTENT_SERVER_URL);
            }else {
                baseUrl = DEFAULT_BASE_URL;
            }
        }
        return baseUrl;
    }

    private IConfigurationService getConfigurationService() {
        // The service is injected once by its lookup name and reused afterwards.
        if (configurationService == null) {
            configurationService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
        }
        return configurationService;
    }
    
    public String getRelativePath()
    {
        return "service/content/title/IContentAccessService";
    }
    
    public Class<?> getServiceImplementation()
    {
        return this.getClass();
    }

}
