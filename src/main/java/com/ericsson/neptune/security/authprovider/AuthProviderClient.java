package com.ericsson.neptune.security.authprovider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Reads the replies of HTTP calls to the application's services.
 */
public class AuthProviderClient {

    /**
     * @return the body of the reply (the error body for a failed call), or "" if it has none
     */
    public String readRequestResponse(HttpURLConnection connection) throws IOException {
        InputStream in;
        if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
            in = connection.getErrorStream();
        } else {
            in = connection.getInputStream();
        }
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
