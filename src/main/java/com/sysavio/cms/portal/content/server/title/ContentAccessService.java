/*
 * Fetches a file's content from a content server over HTTP for remote callers. getFileContent puts
 * the current access token in a query parameter, builds the request URI from the base URL and the
 * file path, and returns the response body. The base URL and the configuration service are looked
 * up on first use and kept in fields. A fixed default URL is used when the file manager settings
 * lack a content server URL.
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

/**
 * Implementation of {@link IContentAccessService} interface.
 *
 */
public class ContentAccessService implements IContentAccessService, NeptuneRemoteService{
	private static final Logger logger = Logger.getLogger(ContentAccessService.class);
	
	/**
	 * This is the base Url of ContentServer.
	 */
	public static final String DEFAULT_BASE_URL = "http://watchpoint-app:8081/";

	/**
	 * Configuration setting of watchpoint.
	 */
	public static final String FILE_MANAGER_SETTING = "com.ericsson.cms.filemanager";

	/**
	 * Content Server Url Setting.
	 */
	public static final String CONTENT_SERVER_URL = "contentServerURL";

	private static final String ACCESS_TOKE = "access_token";

	private IConfigurationService configurationService;

	private String baseUrl;
	
	@Override
	public String getFileContent(String filePath) throws NeptuneException {
		// With no access token present, an empty token is still sent rather than the request being
		// refused.
		final String accessToken = HttpUtil.getAccessToken().orElse("");
		Map<String,String> queryMap = new HashMap<String,String>();
		queryMap.put(ACCESS_TOKE, accessToken);
		String url = null;
		
		try {
			url = HttpUtil.buildURI(getBaseUrl(), filePath, queryMap).toString();
			
			return HttpUtil.getHttpResponseBody(url);
		} catch(IOException | URISyntaxException e) {
			// the url carries the access token, so only the file path is logged
			logger.error("fail to request the url for " + filePath, e);
			// Only the cause's message reaches the caller; the stack trace goes to the log alone.
			throw new NeptuneException(e.getMessage());
		}
		
	}

	private String getBaseUrl() {
		// An empty configured value leaves baseUrl empty, so the configuration lookup repeats on
		// every call until a non-empty value is stored.
		if(StringUtils.isEmpty(baseUrl)) {
			Map<String, String> fileManagerConf = getConfigurationService().getProperties(FILE_MANAGER_SETTING) ;
			if (fileManagerConf != null && fileManagerConf.containsKey(CONTENT_SERVER_URL)){
				baseUrl = fileManagerConf.get(CONTENT_SERVER_URL) ;
			}else{
				baseUrl = DEFAULT_BASE_URL;
			}
		}
		return baseUrl;
	}

	private IConfigurationService getConfigurationService(){
		if(configurationService==null){
			// The service is injected once by name and reused afterwards.
			configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		}
		return configurationService;
	}
	
	@Override
	public String getRelativePath() {
		return "service/content/title/IContentAccessService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		// Returns the runtime class, so a subclass reports itself.
		return this.getClass();
	}

}
