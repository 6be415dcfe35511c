package com.sysavio.workflow.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET request to one collection of the workflow server: the query parameters set through
 * query(), the JSON answer read into the response type.
 */
abstract class Request<Q, R> {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final API api;
    private final String path;
    private final Class<R> responseType;
    protected final Map<String, String> parameters = new LinkedHashMap<String, String>();

    Request(API api, String path, Class<R> responseType) {
        this.api = api;
        this.path = path;
        this.responseType = responseType;
    }

    /** The query of this request, to set its parameters. */
    public abstract Q query();

    /**
     * Sends the request and reads the answer.
     *
     * @throws APIException when the server answers with an error status
     * @throws IOException when the server cannot be reached or the answer not read
     */
    public R execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url()).openConnection();
        try {
            connection.setConnectTimeout(api.getTimeout());
            connection.setReadTimeout(api.getTimeout());
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("X-API-VERSION", "1");
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new APIException(status, read(connection.getErrorStream()));
            }
            InputStream in = connection.getInputStream();
            try {
                return MAPPER.readValue(in, responseType);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    String url() {
        StringBuilder url = new StringBuilder(api.getBaseUrl()).append(path);
        char separator = '?';
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            url.append(separator).append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
            separator = '&';
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** Parameters shared by the queries: paging and detail. */
    abstract static class PagedQuery<T> {

        private final Map<String, String> parameters;

        PagedQuery(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        protected abstract T self();

        /** Index of the first item returned. */
        public T start(int start) {
            parameters.put("start", String.valueOf(start));
            return self();
        }

        /** Greatest number of items returned. */
        public T count(int count) {
            parameters.put("count", String.valueOf(count));
            return self();
        }

        /** "summary" or "full". */
        public T detail(String detail) {
            parameters.put("detail", detail);
            return self();
        }
    }
}
