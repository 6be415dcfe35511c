package com.ericsson.neptune.configuration.settings.client;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Calls a REST service of the application. The address is the base URL (system property
 * neptune.http.baseUrl, default http://localhost:8080), the route's path (the Neptune services
 * under /cms/services, the content services under /cms/content/services) and the given path
 * segments. When the system properties neptune.client.user and
 * neptune.client.password are set, the call carries them as Basic credentials.
 *
 * @param <T> the type of the reply
 */
public class NeptuneClient<T> {

    public static final String BASE_URL_PROPERTY = "neptune.http.baseUrl";
    public static final String USER_PROPERTY = "neptune.client.user";
    public static final String PASSWORD_PROPERTY = "neptune.client.password";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080";
    private static final int TIMEOUT_MS = 30000;

    /**
     * The services that the client calls, with their path and HTTP method.
     */
    public enum Route {
        TITLE_SERVICE("/cms/content/services/v1/content/titles", "PUT"),
        SETTINGS_SERVICE("/cms/services/settings", "GET");

        private final String path;
        private final String method;

        Route(String path, String method) {
            this.path = path;
            this.method = method;
        }

        public String getPath() {
            return path;
        }

        public String getMethod() {
            return method;
        }
    }

    private final Route route;
    private final String[] pathSegments;
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * @param route the service
     * @param pathSegments the path below the service; a segment may hold several parts
     *            separated by "/"
     */
    public NeptuneClient(Route route, String... pathSegments) {
        this.route = route;
        this.pathSegments = pathSegments == null ? new String[0] : pathSegments;
    }

    /**
     * Sends the body as JSON and reads the reply.
     *
     * @param responseType the type of the reply; Void for none
     * @param body the JSON body, or null
     * @return the reply, or null for Void or an empty reply
     * @throws IOException if the call cannot be made or answers an error status
     */
    public T invoke(Class<T> responseType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(route.getMethod());
            connection.setRequestProperty("Accept", "application/json");
            String user = System.getProperty(USER_PROPERTY);
            String password = System.getProperty(PASSWORD_PROPERTY);
            if (user != null && password != null) {
                connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                        .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
            }
            if (body != null && !"GET".equals(route.getMethod())) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            String reply = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (status >= 400) {
                throw new IOException(route.getMethod() + " " + getUrl() + " answered " + status + ": " + reply);
            }
            if (responseType == null || responseType == Void.class || reply.isEmpty()) {
                return null;
            }
            if (responseType == String.class) {
                return responseType.cast(reply);
            }
            return mapper.readValue(reply, responseType);
        } finally {
            connection.disconnect();
        }
    }

    String getUrl() throws IOException {
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        StringBuilder url = new StringBuilder(base.endsWith("/") ? base.substring(0, base.length() - 1) : base)
                .append(route.getPath());
        for (String segment : pathSegments) {
            if (segment == null || segment.isEmpty()) {
                continue;
            }
            for (String part : segment.split("/")) {
                if (!part.isEmpty()) {
                    url.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
                }
            }
        }
        return url.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
