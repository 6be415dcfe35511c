/*
 * Serves as the base for HTTP clients that send GET, POST and PUT requests and turn each response
 * into a ResponseEntity holding the status, the headers and either a string or a byte body. A call
 * flows from a public send method through a retry loop into getHttpResponse, which chooses the
 * credentials: an access-token parameter or a Basic header over the first pooled client, or else a
 * client certificate over the second. Both clients and their connection pools are static, built on
 * first use and shared by every instance and subclass. Credentials and timeouts are per instance
 * and are applied to each request, and each thread reuses its own HttpContext.
 */
package com.ericsson.cms.service.api;

import com.ericsson.cms.service.api.exception.RequestException;
import com.ericsson.cms.service.api.util.ApiUtil;
import com.ericsson.cms.service.api.util.SSLUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.ConnectionClosedException;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

public abstract class AbstractClient {
    private static final Logger logger = Logger.getLogger("AbstractClient");
    protected String userName;
    protected String password;
    protected String accessToken;
    protected String baseURL;
    protected int socketTimeOut;
    protected int connectionTimeOut;
    protected int connectionRequestTimeOut;
    /**
     * Used for access-token and Basic-auth requests; it verifies servers against the truststore
     * but presents no client certificate.
     */
    private static HttpClient trustAllClient;
    /**
     * Used when neither an access token nor a full user name and password are set; it presents the
     * client key material.
     */
    private static HttpClient certClient;
    private static PoolingHttpClientConnectionManager certConnectionManager;
    private static PoolingHttpClientConnectionManager trustAllConnectionManager;
    private static final String FAIL_TO_REQUEST = "fail to request ";
    /**
     * Fixed headers for the XML POSTs made by sendWPCLRequest, including an empty SOAPAction.
     */
    private static Map<String, String> wpclHeaderMap = new HashMap<>();
    /**
     * One context per thread, passed to every execute call, so attributes the client records in it
     * carry over to that thread's later requests.
     */
    private static ThreadLocal<HttpContext> contextThreadLocal =
            ThreadLocal.withInitial(() -> HttpClientContext.create());
    private static final int CONNECTION_MAX_ROUNTE_PERROUT = 100;
    private static final int CONNECTION_MAX_TOTAL = 200;
    private static final String HTTP_CONNECTION_IDLE_TIMEOUT =
            "http.connection.idle.timeout";
    /**
     * Read once at class load, in milliseconds, from the system property; -1 when the property is
     * absent or empty, which keeps each client's default keep-alive handling.
     */
    private static Long idleTimeout;

    // parameters for retry
    private static final int GET_HTTP_RESPONSE_RETRY_TIMES = 3;
    /**
     * Milliseconds to sleep after a closed connection before the next attempt.
     */
    private static final long GET_HTTP_RESPONSE_WAIT_TIME = 5000L;

    private static final int RETURN_TYPE_STRING = 0; // response entity will
                                                     // converted to string
    private static final int RETURN_TYPE_BYTES = 1; // response entity will
                                                    // converted to bytes array

    static {
        wpclHeaderMap.put("Content-Type", "application/xml");
        wpclHeaderMap.put("Accept", "application/xml");
        wpclHeaderMap.put("SOAPAction", "");

        String timeout = System.getProperty(HTTP_CONNECTION_IDLE_TIMEOUT);
        // Example: -Dhttp.connection.idle.timeout=30000 gives 30000, so pooled connections are
        // kept alive for 30 seconds whatever the server's Keep-Alive header says.
        idleTimeout = !StringUtils.isEmpty(timeout)
                ? Long.valueOf(timeout).longValue()
                : -1;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public int getSocketTimeOut() {
        return socketTimeOut;
    }

    public void setSocketTimeOut(int socketTimeOut) {
        this.socketTimeOut = socketTimeOut;
    }

    public int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    public void setConnectionTimeOut(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }

    public int getConnectionRequestTimeOut() {
        return connectionRequestTimeOut;
    }

    public void setConnectionRequestTimeOut(int connectionRequestTimeOut) {
        this.connectionRequestTimeOut = connectionRequestTimeOut;
    }

    public ResponseEntity sendHttpGetRequest(String url,
            Map<String, String> headers) {

        // Any failure, including a RequestException from the retry loop, is wrapped in a new
        // RequestException that names the URL.
        try {
            return sendHttpRequest(url, null, "GET", headers);
        } catch (Exception e) {
            throw new RequestException(FAIL_TO_REQUEST + url, e);
        }

    }

    /**
     * Same as the GET above, but the body is kept as raw bytes in ResponseEntity.setBytes rather
     * than decoded to a string.
     */
    public ResponseEntity sendHttpGetRequestReturnBytes(String url,
            Map<String, String> headers) {
        try {
            return sendHttpRequestReturnBytes(url, null, "GET",
                    headers);
        } catch (Exception e) {
            throw new RequestException(FAIL_TO_REQUEST + url, e);
        }
    }

    public ResponseEntity sendHttpPostRequest(String url, String body,
            Map<String, String> headers) {

        try {
            return sendHttpRequest(url, body, "POST", headers);
        } catch (Exception e) {
            throw new RequestException(FAIL_TO_REQUEST + url, e);
        }

    }

    /**
     * Unlike POST, the body is an Object, so a byte[] is sent as a binary entity; any type other
     * than String or byte[] is sent with no entity.
     */
    public ResponseEntity sendHttpPutRequest(String url, Object body,
            Map<String, String> headers) {

        try {
            return sendHttpRequest(url, body, "PUT", headers);
        } catch (Exception e) {
            throw new RequestException(FAIL_TO_REQUEST + url, e);
        }
    }

    /**
     * Builds and executes one request without retrying; the caller must consume the returned
     * response's entity.
     */
    private HttpResponse getHttpResponse(String url, Object body, String method,
            Map<String, String> headers) throws Exception {
        HttpResponse httpResponse;
        org.apache.http.client.methods.RequestBuilder requestBuilder =
                org.apache.http.client.methods.RequestBuilder.create(method)
                        .setUri(url);

        if (body != null) {
            // An empty string is treated like null, so no entity is attached.
            if (body instanceof String
                    && StringUtils.isNotEmpty((String) body)) {
                requestBuilder.setEntity(EntityBuilder.create().setStream(
                        IOUtils.toInputStream((String) body, "UTF-8")).build());
            }

            if (body instanceof byte[]) {
                requestBuilder.setEntity(EntityBuilder.create()
                        .setBinary((byte[]) body).build());
            }
        }

        if (headers != null && !headers.isEmpty()) {
            // setHeader replaces any earlier value for the same name, so each key in the map
            // appears once on the request.
            headers.entrySet().forEach(
                    e -> requestBuilder.setHeader(e.getKey(), e.getValue()));
        }

        // all configured timeouts go into a single request config
        RequestConfig.Builder configBuilder = RequestConfig.custom();
        // When no timeout is positive, no RequestConfig is set and the shared client's defaults
        // apply. Example: socketTimeOut 3000 with the other two at 0 yields a config with only a
        // 3000 ms socket timeout.
        boolean timeoutConfigured = false;

        if (getSocketTimeOut() > 0) {
            configBuilder.setSocketTimeout(getSocketTimeOut());
            timeoutConfigured = true;
        }

        if (getConnectionTimeOut() > 0) {
            configBuilder.setConnectTimeout(getConnectionTimeOut());
            timeoutConfigured = true;
        }

        if (getConnectionRequestTimeOut() > 0) {
            configBuilder.setConnectionRequestTimeout(getConnectionRequestTimeOut());
            timeoutConfigured = true;
        }

        if (timeoutConfigured) {
            requestBuilder.setConfig(configBuilder.build());
        }

        // An access token takes precedence over a user name and password; RequestBuilder adds it
        // to the query string, or to a form body for a POST or PUT that has no entity.
        if (StringUtils.isNotEmpty(this.accessToken)) {
            requestBuilder.addParameter("access_token", this.accessToken);
            httpResponse = getTrustAllClient().execute(requestBuilder.build(),
                    contextThreadLocal.get());
        } else if (StringUtils.isNotEmpty(this.userName)
                && StringUtils.isNotEmpty(this.password)) {
            // attempt to use basic auth
            requestBuilder.setHeader("Authorization",
                    "Basic " + encodeBasicAuth(this.userName, this.password));
            // The Basic header is set after the caller's headers, so it replaces any Authorization
            // header passed in.
            httpResponse = getTrustAllClient().execute(requestBuilder.build(),
                    contextThreadLocal.get());
        } else {
            // use Transport Layer Security mutual authentication
            httpResponse = getCertClient().execute(requestBuilder.build(),
                    contextThreadLocal.get());
        }
        return httpResponse;
    }

    public ResponseEntity sendHttpRequest(String url, Object body,
            String method, Map<String, String> headers) throws Exception {
        // The returned entity's status code may be 4xx or 5xx; only validateResponse rejects
        // those.
        return getResponseEntityByTypeWithRetry(url, body, method, headers,
                RETURN_TYPE_STRING);
    }

    public ResponseEntity sendHttpRequestReturnBytes(String url, String body,
            String method, Map<String, String> headers) throws Exception {
        return getResponseEntityByTypeWithRetry(url, body, method, headers,
                RETURN_TYPE_BYTES);
    }

    /**
     * Tries up to three times. Only ConnectionClosedException triggers a retry, after a 5 second
     * sleep, even following the last attempt. Any other exception ends the loop at once as a
     * RequestException. Example: two closed connections and then a success return after about 10
     * seconds, while three closed connections throw after about 15 seconds.
     */
    private ResponseEntity getResponseEntityByTypeWithRetry(String url,
            Object body, String method, Map<String, String> headers,
            int returnType) throws InterruptedException {
        ResponseEntity responseEntity = null;
        for (int i = 1; i <= GET_HTTP_RESPONSE_RETRY_TIMES
                && responseEntity == null; i++) {
            try {
                HttpResponse httpResponse = getHttpResponse(url, body, method,
                        headers);
                if (returnType == RETURN_TYPE_BYTES) {
                    responseEntity = convertRespoinseEntityToBytes(httpResponse);
                } else {
                    responseEntity = convertRespoinseEntityToString(
                            httpResponse);
                }
            } catch (ConnectionClosedException e) {
                logger.warning(String.format(
                        "retry to get http response, retrycount=%d", i));
                Thread.sleep(GET_HTTP_RESPONSE_WAIT_TIME);
                responseEntity = null;
            } catch (Exception e) {
                logger.log(Level.SEVERE, "fail to get http respone", e);
                throw new RequestException(e);
            }

        }

        // Reached as null only when every attempt ended with a closed connection.
        if (responseEntity == null) {
            logger.log(
                    Level.SEVERE, String.format(
                            "fail to convert http respone after retry %d times",
                            GET_HTTP_RESPONSE_RETRY_TIMES));
            throw new RequestException(
                    String.format(
                            "fail to convert http respone after retry %d times",
                            GET_HTTP_RESPONSE_RETRY_TIMES));
        }
        return responseEntity;
    }

    /**
     * Posts the payload built from the device id and parameters with the fixed XML headers,
     * rejects a 4xx or 5xx status, then parses the body into a map.
     */
    protected Map<String, String> sendWPCLRequest(String url, String uID,
            Map<String, String> params) {
        String requestPayload = ApiUtil.getDeviceRequestPayload(uID, params);
        ResponseEntity entity = sendHttpPostRequest(url, requestPayload,
                wpclHeaderMap);
        validateResponse(entity);
        return ApiUtil.parseWPCLResponse(entity.getBody());
    }

    protected void validateResponse(ResponseEntity entity) {
        // Only codes of 400 and above fail; 1xx to 3xx pass, including unfollowed redirects. The
        // exception message includes the response body.
        if (entity.getStatusCode() >= 400) {
            throw new RequestException("fail to send the request. "
                    + "response status code: " + entity.getStatusCode()
                    + ", the response body is " + entity.getBody());
        }
    }

    /**
     * Returns null for a null or empty string. Anything up to and including the first comma is
     * dropped, so a data URI such as "data:image/png;base64,AAAA" decodes only "AAAA". With no
     * comma, indexOf gives -1 and the whole string is decoded. Invalid Base64 surfaces as a
     * RequestException.
     */
    public byte[] decodeImageContent(String imageStr) {
        if (StringUtils.isEmpty(imageStr)) {
            return null;
        }
        String base64img = imageStr.substring(imageStr.indexOf(',') + 1);
        try {
            // Java 8 Base64
            byte[] imageContent = Base64.getDecoder().decode(base64img);

            for (int i = 0; i < imageContent.length; ++i) {
                if (imageContent[i] < 0) {
                    imageContent[i] += 256;
                }
            }
            return imageContent;
        } catch (Exception e) {
            throw new RequestException(
                    "failed to decode base64 image content " + e);
        }
    }

    /**
     * Copies the status and headers only; the body is filled in by the two converters below.
     */
    private ResponseEntity convertResponseEntity(HttpResponse httpResponse)
            throws Exception {
        ResponseEntity responseEntity = new ResponseEntity();
        responseEntity.setStatusCode(httpResponse.getStatusLine().getStatusCode());
        Map<String, String> headerMap = new HashMap<>();
        Header[] headers = httpResponse.getAllHeaders();
        if (headers != null && headers.length > 0) {
            for (Header header : headers) {
                // A HashMap keeps one value per name, so for repeated headers such as Set-Cookie
                // the last one wins.
                headerMap.put(header.getName(), header.getValue());
            }
        }
        responseEntity.setResponseHeaders(headerMap);
        return responseEntity;
    }

    private ResponseEntity convertRespoinseEntityToString(
            HttpResponse httpResponse) throws Exception {
        ResponseEntity responseEntity = convertResponseEntity(httpResponse);
        if (httpResponse.getEntity() != null) {
            // UTF-8 is only the fallback; a charset named in the response Content-Type takes
            // precedence. Reading the entity fully also releases the connection back to the pool.
            responseEntity
                    .setBody(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
        }
        return responseEntity;
    }

    private ResponseEntity convertRespoinseEntityToBytes(
            HttpResponse httpResponse) throws Exception {
        ResponseEntity responseEntity = convertResponseEntity(httpResponse);
        if (httpResponse.getEntity() != null) {
            responseEntity
                    .setBytes(EntityUtils.toByteArray(httpResponse.getEntity()));
        }
        return responseEntity;
    }

    /**
     * Built once on first use, then returned to every caller and instance; the throws clause comes
     * from the truststore loading in the connection manager.
     */
    private static HttpClient getTrustAllClient()
            throws UnrecoverableKeyException, CertificateException,
            FileNotFoundException, IOException, Exception {
        if (trustAllClient == null) {

            HttpClientBuilder trustAllClientBuilder =
                    HttpClients.custom().setConnectionManager(
                            getTrustAllConnectionManager());
            if (idleTimeout > 0) {

                logger.log(Level.INFO,
                        "Configured keep alive strategy for trust all client, "
                                + "duration is {0}",
                        idleTimeout);
                // Returns the same duration for every response, overriding any server-provided
                // keep-alive value.
                trustAllClientBuilder.setKeepAliveStrategy(
                        new ConnectionKeepAliveStrategy() {
                            @Override
                            public long getKeepAliveDuration(
                                    HttpResponse response,
                                    HttpContext context) {
                                return idleTimeout;
                            }
                        });
            }
            trustAllClient = trustAllClientBuilder.build();
        }
        return trustAllClient;
    }

    /**
     * Mirrors getTrustAllClient but uses the connection manager that holds the client key
     * material.
     */
    private static HttpClient getCertClient()
            throws KeyManagementException, UnrecoverableKeyException,
            NoSuchAlgorithmException, KeyStoreException, CertificateException,
            FileNotFoundException, IOException, Exception {
        if (certClient == null) {
            HttpClientBuilder certClientBuilder = HttpClients.custom()
                    .setConnectionManager(getCertConnectionManager());
            if (idleTimeout > 0) {
                logger.log(Level.INFO,
                        "Configured keep alive strategy for certificate client, "
                                + "duration is {0}",
                        idleTimeout);
                certClientBuilder.setKeepAliveStrategy(
                        new ConnectionKeepAliveStrategy() {
                            @Override
                            public long getKeepAliveDuration(
                                    HttpResponse response,
                                    HttpContext context) {
                                return idleTimeout;
                            }
                        });
            }
            certClient = certClientBuilder.build();
        }
        return certClient;
    }

    private static HttpClientConnectionManager getCertConnectionManager()
            throws KeyManagementException, UnrecoverableKeyException,
            NoSuchAlgorithmException, KeyStoreException, CertificateException,
            FileNotFoundException, IOException, Exception {
        if (certConnectionManager == null) {
            // The client key pair comes from the keystore, unlocked with the password from
            // SSLUtil, and server certificates are checked against the truststore. A missing or
            // unreadable store throws here, so the first certificate request fails.
            SSLContext sslContext = SSLContexts.custom()
                    .loadKeyMaterial(SSLUtil
                                    .getKeyStore("/var/lib/nobody/client_auth_keystore.jks"),
                            SSLUtil.getStorePassword().toCharArray())
                    .loadTrustMaterial(
                            SSLUtil.getKeyStore("/var/lib/nobody/cms_truststore.jks"), null)
                    .build();
            certConnectionManager = getConnectionManager(sslContext);
        }
        return certConnectionManager;
    }

    private static HttpClientConnectionManager getTrustAllConnectionManager()
            throws KeyManagementException, UnrecoverableKeyException,
            NoSuchAlgorithmException, KeyStoreException, CertificateException,
            FileNotFoundException, IOException, Exception {
        if (trustAllConnectionManager == null) {
            // accepts server certificates from the CMS truststore
            SSLContext sslcontext = SSLContexts.custom()
                    .loadTrustMaterial(
                            SSLUtil.getKeyStore("/var/lib/nobody/cms_truststore.jks"), null)
                    .build();

            trustAllConnectionManager = getConnectionManager(sslcontext);
        }
        return trustAllConnectionManager;
    }

    private static PoolingHttpClientConnectionManager getConnectionManager(
            SSLContext sslcontext) {
        // The default hostname verifier also requires the server certificate to match the host in
        // the URL.
        SSLConnectionSocketFactory sslConnectionFactory =
                new SSLConnectionSocketFactory(sslcontext,
                        SSLConnectionSocketFactory.getDefaultHostnameVerifier());

        // Plain http URLs remain allowed and skip TLS entirely, so the SSL context applies only to
        // https.
        Registry<ConnectionSocketFactory> reg =
                RegistryBuilder.<ConnectionSocketFactory> create()
                        .register("http", new PlainConnectionSocketFactory())
                        .register("https", sslConnectionFactory).build();
        PoolingHttpClientConnectionManager manager =
                new PoolingHttpClientConnectionManager(reg);
        // Up to 100 concurrent connections per host and 200 overall per pool; a request waiting
        // longer than connectionRequestTimeOut for a free connection fails.
        manager.setDefaultMaxPerRoute(CONNECTION_MAX_ROUNTE_PERROUT);
        manager.setMaxTotal(CONNECTION_MAX_TOTAL);
        return manager;
    }

    /**
     * Encodes user:password as Base64 using the platform default charset. Example: "u" and "p"
     * give "u:p", which encodes to "dTpw".
     */
    private String encodeBasicAuth(String userName, String password) {
        String auth = userName + ":" + password;
        return Base64.getEncoder().encodeToString(auth.getBytes());
    }

    /**
     * Fluent builder whose setters return B, the concrete builder type, so calls chain across
     * subclass setters. It implements IBuilder without defining build, so each concrete subclass
     * must supply build and copy these fields into its client. Unset timeouts stay 0, which
     * getHttpResponse treats as not configured.
     */
    public static abstract class AbstractClientBuilder<B extends AbstractClientBuilder, T extends AbstractClient>
            implements IBuilder<T> {
        protected String baseURL;
        protected String userName;
        protected String password;
        protected String accessToken;
        protected int socketTimeOut;
        protected int connectionTimeOut;
        protected int connectionRequestTimeOut;

        public B baseURL(String baseURL) {
            this.baseURL = baseURL;
            return (B) this;
        }

        public B userName(String userName) {
            this.userName = userName;
            return (B) this;
        }

        public B password(String password) {
            this.password = password;
            return (B) this;
        }

        public B accessToken(String accessToken) {
            this.accessToken = accessToken;
            return (B) this;
        }

        public B socketTimeOut(int socketTimeOut) {
            this.socketTimeOut = socketTimeOut;
            return (B) this;
        }

        public B connectionTimeOut(int connectionTimeOut) {
            this.connectionTimeOut = connectionTimeOut;
            return (B) this;
        }

        public B connectionRequestTimeOut(int connectionRequestTimeOut) {
            this.connectionRequestTimeOut = connectionRequestTimeOut;
            return (B) this;
        }
    }

    /**
     * Single-method contract that AbstractClientBuilder passes on to its subclasses; being
     * package-private, it can only be named inside this package.
     */
    @FunctionalInterface
    interface IBuilder<T> {
        T build();
    }
}
