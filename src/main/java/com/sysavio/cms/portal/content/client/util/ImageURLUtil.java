/*
 * Builds request URLs for images exchanged as base64: one reads an image with a BASE64 response
 * type, and one posts to the upload root with the path as a query value.
 */
package com.sysavio.cms.portal.content.client.util;

import com.google.gwt.http.client.URL;

public class ImageURLUtil {

    static final String PARAM_SEPARATOR = "?";
    static final String REQUEST_POST_BASE64_IMAGE_PATH_ROOT = "/base64imageUpload?path=";
    static final String QUERY_PARAM_RESPONSE_TYPE = "responseType=";
    static final String RESPONSE_TYPE_BASE64 = "BASE64";

    private ImageURLUtil() {
        // intentionally empty
    }

    public static String buildImagePathForGetBase64(String fileUri) {
        // The whole URI is encoded as a single path segment before the query string is appended.
        StringBuilder imagePath = new StringBuilder(URL.encodePathSegment(fileUri));
        imagePath.append(PARAM_SEPARATOR).append(QUERY_PARAM_RESPONSE_TYPE)
                .append(RESPONSE_TYPE_BASE64);

        return imagePath.toString();
    }

    public static String buildImagePathForPostBase64(String fileUri) {
        StringBuilder request = new StringBuilder(REQUEST_POST_BASE64_IMAGE_PATH_ROOT);
        return request.append(URL.encodeQueryString(fileUri)).toString();
    }
}
