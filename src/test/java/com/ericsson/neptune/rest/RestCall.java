/*
 * Opens one HttpURLConnection to BASE plus the path. It adds a Basic Authorization header only
 * when a user is given and a JSON body only when json is given. It then returns the status, the
 * body and the WWW-Authenticate header as one immutable value, for both success and error
 * statuses.
 */
package com.ericsson.neptune.rest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * One HTTP call to the Neptune REST services of the started server (base port 8080 + system
 * property cms.port.offset), signed in with HTTP Basic when a user is given. No cookie is kept,
 * so each call signs in anew.
 */
public final class RestCall {

    /**
     * Example: with -Dcms.port.offset=100 the base becomes port 8180; without the property, 8080.
     */
    public static final String BASE = "http://127.0.0.1:" + (8080 + Integer.getInteger("cms.port.offset", 0))
            + "/cms/services";

    public final int status;
    public final String body;
    public final String authenticate;

    private RestCall(int status, String body, String authenticate) {
        this.status = status;
        this.body = body;
        this.authenticate = authenticate;
    }

    /** As the seeded administrator (admin/admin). */
    public static RestCall admin(String method, String path, String json) throws IOException {
        return call(method, path, "admin", "admin", json);
    }

    public static RestCall call(String method, String path, String user, String password, String json)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Accept", "application/json");
        if (user != null) {
            // Encodes "user:password" as UTF-8 in Base64; an empty password, as used for the
            // services account, still gives "services:".
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                    .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        }
        // setDoOutput must come before getOutputStream; closing the stream finishes the request
        // body.
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode does not throw on 4xx or 5xx, so error statuses reach the caller as
        // values.
        int status = connection.getResponseCode();
        // For statuses of 400 and above, getInputStream would throw, so the error stream is read
        // instead; it can be null when there is no body, which leaves body as "".
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String body = "";
        if (in != null) {
            try (InputStream stream = in) {
                body = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        // The header is null when the response does not send it; SignInIT asserts that it is
        // present on an anonymous 401.
        return new RestCall(status, body, connection.getHeaderField("WWW-Authenticate"));
    }

    @Override
    public String toString() {
        // Used as the assertion message, so a failure shows both the status and the body.
        return status + " " + body;
    }
}
