package com.mediakind.neptune.common.http.util;

/**
 * The HTTP methods that the common HTTP client sends.
 */
public enum HttpMethod {
    GET, POST, PUT, DELETE, PATCH, HEAD
}
