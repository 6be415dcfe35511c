/*
 * Posts an archive-by-criteria request to the workflow application and returns the JSON reply as a
 * map. Each instance owns one HTTP client with 10-second connection and connection-request
 * time-outs. archiveWithRetry sets that client's retry policy, sends the body with JSON and
 * API-version headers, validates the response, and then parses the body with Jackson.
 */
package com.sysavio.cms.wocleanup.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mediakind.neptune.common.http.CommonHttpClient;
import com.mediakind.neptune.common.http.ResponseEntity;
import com.mediakind.neptune.common.http.exception.RequestException;
import com.mediakind.neptune.common.http.retry.SimpleRetryPolicy;
import com.mediakind.neptune.common.http.util.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * A client used to make archive REST call to workflow app.
 */
public class ArchiveApiClient {
    
    /**
     * The default url pointing to archive action in workflow app.
     */
    public static final String DEFAULT_BASE_URL = "/workflow/processes/actions/archiveByCriteria";

    private ObjectMapper mapper = new ObjectMapper();
    private CommonHttpClient commonHttpClient;
    
    public ArchiveApiClient() {
        commonHttpClient = new CommonHttpClient.CommonHttpClientBuilder().connectionRequestTimeOut(10000).connectionTimeOut(10000).build();
    }
    
    public Map<String, String> archiveWithRetry(String body, int retryCount) {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("Accept", "application/json");
        headerMap.put("X-API-VERSION", "1");
        // The policy is replaced on each call, so the retryCount of the latest call applies to
        // this shared client; retries are made on RequestException.
        commonHttpClient.setRetryPolicy(new SimpleRetryPolicy(retryCount, 0, RequestException.class));
        ResponseEntity entity = commonHttpClient.sendHttpRequest(DEFAULT_BASE_URL, body, HttpMethod.POST, headerMap);
        commonHttpClient.validateResponse(entity);
        return parseJson(entity.getBody());
    }

    /**
     * Any parse failure is rethrown as a RequestException that includes the raw response body.
     */
    private Map<String, String> parseJson(String jsonStr) {
        try {
            return mapper.readValue(jsonStr, HashMap.class);
        } catch (Exception e) {
            throw new RequestException("fail to parse the response json : " + jsonStr, e);
        }
    }
    
    /**
     * Returns a new client, with its own HTTP client, on every call.
     */
    public static ArchiveApiClient getDefaultClient() {
        return new ArchiveApiClient();
    }
}
