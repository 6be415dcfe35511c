/*
 * Wraps one Apache HttpClient, built once from the builder's time-outs, and sends requests with
 * string bodies through it. sendHttpRequest loops over send, which resolves a relative URL, adds
 * headers and optional Basic credentials, executes the request, and copies status, headers and
 * body text into a ResponseEntity. Only a RequestException thrown by send is retried, as far as
 * the retry policy allows, with a fixed sleep between attempts. Replies of any status are returned
 * unchanged, so callers run validateResponse to reject non-2xx replies. Credentials and the retry
 * policy are mutable fields that every later call on the instance shares.
 */
package com.mediakind.neptune.common.http;

import com.mediakind.neptune.common.http.exception.RequestException;
import com.mediakind.neptune.common.http.retry.SimpleRetryPolicy;
import com.mediakind.neptune.common.http.util.HttpMethod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * Sends HTTP requests with optional Basic credentials and a retry policy. A URL that starts
 * with "/" is taken relative to the base URL: the system property neptune.http.baseUrl, by
 * default http://localhost:8080.
 */
public class CommonHttpClient {

    private static final Logger logger = Logger.getLogger(CommonHttpClient.class);

    public static final String BASE_URL_PROPERTY = "neptune.http.baseUrl";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080";

    private final CloseableHttpClient httpClient;
    private String userName;
    private String password;
    /**
     * The default allows one attempt, no wait and no retryable types, so canRetry returns false
     * and the first failure is thrown.
     */
    private SimpleRetryPolicy retryPolicy = new SimpleRetryPolicy(1, 0);

    private CommonHttpClient(CommonHttpClientBuilder builder) {
        // The three time-outs cover connecting, waiting for a pooled connection, and waiting for
        // data on the socket, all in milliseconds.
        RequestConfig config = RequestConfig.custom().setConnectTimeout(builder.connectionTimeOut)
                .setConnectionRequestTimeout(builder.connectionRequestTimeOut)
                .setSocketTimeout(builder.socketTimeOut).build();
        // useSystemProperties makes the client read the standard Java networking system
        // properties, such as proxy settings.
        httpClient = HttpClients.custom().setDefaultRequestConfig(config).useSystemProperties().build();
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRetryPolicy(SimpleRetryPolicy retryPolicy) {
        // Setting null turns retrying off: sendHttpRequest then throws the first failure.
        this.retryPolicy = retryPolicy;
    }

    /**
     * Sends the request, trying again as the retry policy allows when it cannot be sent.
     *
     * @param url the URL, absolute or starting with "/"
     * @param body the body, or null for none
     * @param method the HTTP method
     * @param headers the request headers, or null
     * @return the reply, whatever its status
     * @throws RequestException when the request cannot be sent
     */
    public ResponseEntity sendHttpRequest(String url, String body, HttpMethod method, Map<String, String> headers) {
        int attempt = 0;
        // The loop ends only by returning a reply or by throwing.
        while (true) {
            attempt++;
            try {
                return send(url, body, method, headers);
            } catch (RequestException e) {
                // attempt counts from 1, as canRetry expects. Example: with 3 attempts and
                // RequestException listed, attempts 1 and 2 fail and sleep, and the failure of
                // attempt 3 is thrown because 3 >= 3. Other runtime exceptions are not caught and
                // pass straight through.
                if (retryPolicy == null || !retryPolicy.canRetry(e, attempt)) {
                    throw e;
                }
                logger.warn("Attempt " + attempt + " of " + method + " " + url + " failed, trying again: "
                        + e.getMessage());
                // sleep runs inside the catch block, so a RequestException it throws on interrupt
                // leaves the loop without another attempt.
                sleep(retryPolicy.getBackOffMs());
            }
        }
    }

    /**
     * @throws RequestException if the reply status is not 2xx
     */
    public void validateResponse(ResponseEntity response) {
        if (response == null) {
            throw new RequestException("No response");
        }
        // Statuses 200 to 299 pass. For example, 204 passes, while 302 or 404 throws with the
        // reply body in the message.
        if (response.getStatusCode() < 200 || response.getStatusCode() >= 300) {
            throw new RequestException("Request failed with status " + response.getStatusCode() + ": "
                    + response.getBody());
        }
    }

    private ResponseEntity send(String url, String body, HttpMethod method, Map<String, String> headers) {
        String fullUrl = resolve(url);
        RequestBuilder builder = RequestBuilder.create(method.name()).setUri(fullUrl);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // addHeader appends rather than replaces, so a caller's own Authorization header
                // is sent alongside the Basic one added below.
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        // Both name and password must be set. The header value is Base64 of "name:password" in
        // UTF-8, so "a" and "b" give "Basic YTpi".
        if (userName != null && password != null) {
            String token = Base64.getEncoder()
                    .encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
            builder.addHeader("Authorization", "Basic " + token);
        }
        if (body != null) {
            builder.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        }
        HttpRequestBase request = (HttpRequestBase) builder.build();
        // This check only logs at debug level; it neither drops the body nor stops the request.
        if (body != null && !(request instanceof HttpEntityEnclosingRequestBase)) {
            logger.debug("A " + method + " request carries no body");
        }
        try {
            // execute throws IOException on connection failures and time-outs. The catch below
            // turns it into a RequestException, which the retry loop may catch.
            HttpResponse response = httpClient.execute(request);
            try {
                // LinkedHashMap keeps the reply's header order. A header name that repeats keeps
                // only its last value.
                Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
                for (Header header : response.getAllHeaders()) {
                    responseHeaders.put(header.getName(), header.getValue());
                }
                // The body is read fully as text, using UTF-8 only when the reply declares no
                // charset. A reply without an entity gives a null body.
                String text = response.getEntity() == null ? null
                        : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                return new ResponseEntity(response.getStatusLine().getStatusCode(), responseHeaders, text);
            } finally {
                // Consuming the entity closes its stream. The releaseConnection call below then
                // frees the connection on every path, including failures.
                EntityUtils.consumeQuietly(response.getEntity());
            }
        } catch (IOException e) {
            // The IOException is kept as the cause, and the message names the method and the
            // resolved URL.
            throw new RequestException("fail to send the request. " + method + " " + fullUrl, e);
        } finally {
            request.releaseConnection();
        }
    }

    private static String resolve(String url) {
        if (url != null && url.startsWith("/")) {
            String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
            return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + url;
        }
        return url;
    }

    private static void sleep(long ms) {
        // A zero or negative wait returns at once, so a zero back-off retries immediately.
        if (ms <= 0) {
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the interruption is turned into a
            // RequestException, so code further up can still see it.
            Thread.currentThread().interrupt();
            throw new RequestException("Interrupted while waiting to try again", e);
        }
    }

    /**
     * Builds a client with its time-outs, in milliseconds (default 30000).
     */
    public static class CommonHttpClientBuilder {

        /**
         * Each time-out defaults to 30000 ms, which is 30 seconds.
         */
        private int connectionTimeOut = 30000;
        private int connectionRequestTimeOut = 30000;
        private int socketTimeOut = 30000;

        public CommonHttpClientBuilder connectionTimeOut(int ms) {
            this.connectionTimeOut = ms;
            return this;
        }

        public CommonHttpClientBuilder connectionRequestTimeOut(int ms) {
            this.connectionRequestTimeOut = ms;
            return this;
        }

        public CommonHttpClientBuilder socketTimeOut(int ms) {
            this.socketTimeOut = ms;
            return this;
        }

        public CommonHttpClient build() {
            // Each build creates a new, independent client from the builder's current values, so
            // one builder can make several clients.
            return new CommonHttpClient(this);
        }
    }
}
