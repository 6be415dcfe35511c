/*
 * Reads the account settings from the configuration service on every call, so a changed setting
 * applies to the next request without a restart. getAccountAccessToken builds the token URL from
 * the normalised API URL, location and account id, then sends a GET with the subscription key
 * header through one shared CommonHttpClient. It rejects replies outside 2xx and strips
 * surrounding quotes from the body. isAzureVideoIndexerUrl compares URLs against the same
 * normalised API URL, so both methods agree on what the service address is.
 */
package com.mediakind.neptune.azurevideoindexer.client;

import com.mediakind.neptune.common.http.CommonHttpClient;
import com.mediakind.neptune.common.http.ResponseEntity;
import com.mediakind.neptune.common.http.exception.RequestException;
import com.mediakind.neptune.common.http.util.HttpMethod;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the video indexer service whose account is set in the setting group
 * "com.mediakind.cms.azurevideoindexer": apiUrl (default https://api.videoindexer.ai), location,
 * accountId and subscriptionKey.
 */
public class AzureVideoIndexerClient {

    public static final String SETTING_GROUP = "com.mediakind.cms.azurevideoindexer";
    public static final String API_URL_KEY = "apiUrl";
    public static final String LOCATION_KEY = "location";
    public static final String ACCOUNT_ID_KEY = "accountId";
    public static final String SUBSCRIPTION_KEY = "subscriptionKey";
    private static final String DEFAULT_API_URL = "https://api.videoindexer.ai";

    /**
     * Eager singleton. The constructor is protected rather than private, so subclasses can still
     * be created.
     */
    private static final AzureVideoIndexerClient instance = new AzureVideoIndexerClient();

    /**
     * Built with the builder defaults: 30000 ms time-outs, no credentials, and the client's
     * default policy of a single attempt per request.
     */
    private final CommonHttpClient httpClient = new CommonHttpClient.CommonHttpClientBuilder().build();

    protected AzureVideoIndexerClient() {
    }

    public static AzureVideoIndexerClient getInstance() {
        return instance;
    }

    /**
     * @return true if the URL is one of the video indexer service
     */
    public boolean isAzureVideoIndexerUrl(String url) {
        if (url == null) {
            return false;
        }
        String apiUrl = getApiUrl();
        return url.toLowerCase().startsWith(apiUrl.toLowerCase());
    }

    /**
     * Asks the service for an access token of the account.
     *
     * @param allowEdit true for a token that may change the account's videos
     * @return the token
     * @throws RequestException if the service refuses or cannot be reached
     */
    public String getAccountAccessToken(boolean allowEdit) {
        Map<String, String> settings = getSettings();
        String location = required(settings, LOCATION_KEY);
        String accountId = required(settings, ACCOUNT_ID_KEY);
        // Location and account id are URL-encoded before they go into the path, and allowEdit is
        // written as "true" or "false".
        String url = getApiUrl() + "/Auth/" + encode(location) + "/Accounts/" + encode(accountId)
                + "/AccessToken?allowEdit=" + allowEdit;
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Ocp-Apim-Subscription-Key", required(settings, SUBSCRIPTION_KEY));
        // sendHttpRequest returns a reply of any status, so the validateResponse call below is
        // what turns a non-2xx reply into a RequestException.
        ResponseEntity response = httpClient.sendHttpRequest(url, null, HttpMethod.GET, headers);
        httpClient.validateResponse(response);
        // A null body becomes empty and is rejected below. A body wrapped in double quotes loses
        // them, so "\"abc\"" becomes abc. The length check keeps a lone quote character from being
        // cut to nothing.
        String token = response.getBody() == null ? "" : response.getBody().trim();
        if (token.length() >= 2 && token.startsWith("\"") && token.endsWith("\"")) {
            token = token.substring(1, token.length() - 1);
        }
        if (token.isEmpty()) {
            throw new RequestException("The video indexer service gave no access token");
        }
        return token;
    }

    private String getApiUrl() {
        String apiUrl = getSettings().get(API_URL_KEY);
        if (apiUrl == null || apiUrl.trim().isEmpty()) {
            apiUrl = DEFAULT_API_URL;
        }
        apiUrl = apiUrl.trim();
        return apiUrl.endsWith("/") ? apiUrl.substring(0, apiUrl.length() - 1) : apiUrl;
    }

    private Map<String, String> getSettings() {
        // The service is looked up by the name cms/ConfigurationService/local on each call. A null
        // map is replaced by an empty one, so required() reports the missing key instead of
        // failing on null.
        Map<String, String> settings = InjectionUtil
                .injectInstance("cms/ConfigurationService/local", IConfigurationService.class)
                .getProperties(SETTING_GROUP);
        return settings == null ? new HashMap<String, String>() : settings;
    }

    /**
     * Missing or blank settings throw RequestException, the same type as a failed request, so
     * callers of getAccountAccessToken handle both the same way. The returned value is trimmed.
     */
    private static String required(Map<String, String> settings, String key) {
        String value = settings.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new RequestException("Setting " + key + " of " + SETTING_GROUP + " is not set");
        }
        return value.trim();
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java runtime must support, so the checked exception is
            // wrapped as unchecked and is not expected to occur.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
