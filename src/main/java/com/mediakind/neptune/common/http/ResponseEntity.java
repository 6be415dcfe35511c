/*
 * Holds a status code, headers and body text built by CommonHttpClient.send. A null header map
 * becomes an empty one, while a null body stays null.
 */
package com.mediakind.neptune.common.http;

import java.util.Collections;
import java.util.Map;

/**
 * The reply to an HTTP request: its status code, headers and body text.
 */
public class ResponseEntity {

    private final int statusCode;
    private final Map<String, String> headers;
    private final String body;

    public ResponseEntity(int statusCode, Map<String, String> headers, String body) {
        this.statusCode = statusCode;
        // The given map is stored by reference, not copied, so later changes made by its creator
        // show through getHeaders.
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Prints the status, a space and the body, such as "404 Not found", or "200 null" when the
        // body is null.
        return statusCode + " " + body;
    }
}
