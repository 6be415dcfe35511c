/*
 * Sends one HTTP request with HttpURLConnection to the content services under BASE and returns the
 * answer as a fixed status and body pair. call opens the connection and sets the Accept type. It
 * adds Basic credentials only when a user is given and writes a body only when one is given. It
 * then reads the normal or the error stream, depending on the status. admin is call with fixed
 * credentials and JSON. Tests read the two fields directly and use toString as the assertion
 * message.
 */
package com.sysavio.cms.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * One HTTP call to the content services REST application (CmsRestServicesApplication, mapped by
 * web.xml at /cms/content/services) of the started server, port 8080 + cms.port.offset, signed
 * in with HTTP Basic when a user is given.
 */
public final class ContentRest {

    /**
     * Computed once at class load: the port is 8080 plus the system property cms.port.offset,
     * default 0, so an offset of 3 gives port 8083.
     */
    public static final String BASE = "http://127.0.0.1:" + (8080 + Integer.getInteger("cms.port.offset", 0))
            + "/cms/content/services";

    /**
     * The status from getResponseCode, compared by the tests against values such as 200, 401, 403
     * or 404.
     */
    public final int status;
    /**
     * The reply decoded as UTF-8, or the empty string when the connection gives no stream to read.
     */
    public final String body;

    private ContentRest(int status, String body) {
        this.status = status;
        this.body = body;
    }

    /** As the seeded administrator (admin/admin), JSON in and out. */
    public static ContentRest admin(String method, String path, String json) throws IOException {
        return call(method, path, "admin", "admin", "application/json", json);
    }

    public static ContentRest call(String method, String path, String user, String password, String type,
            String body) throws IOException {
        // The one type argument is used as Accept here and again as Content-Type when a body is
        // sent.
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        connection.setRequestMethod(method);
        // Both timeouts are in milliseconds: 10 seconds to connect and 60 seconds to wait for
        // data.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Accept", type);
        if (user != null) {
            // Builds user:password, encodes it as UTF-8 and then Base64; with admin/admin the
            // header carries the encoding of admin:admin.
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                    .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        }
        if (body != null) {
            // setDoOutput has to be set before getOutputStream is called; with a null body nothing
            // is written and no Content-Type is sent.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // For a status of 400 or more, getInputStream throws an IOException, so the error stream
        // is read instead; getErrorStream may return null when there is no error body.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = "";
        if (in != null) {
            // try-with-resources closes the stream even if reading fails.
            try (InputStream stream = in) {
                text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new ContentRest(status, text);
    }

    @Override
    public String toString() {
        return status + " " + body;
    }
}
