/*
 * Builds client file URLs that carry the access_token from the application's component properties,
 * and reverses such URLs. Blob paths are rebuilt through ExternalContentUtility, and any other
 * path is URL-encoded before the token is appended. getOriginalUrl strips the query and, for BLOB
 * or AVI file types, base64-decodes the path segment after "/content/".
 */
package com.sysavio.cms.portal.content.client.util;

import com.ericsson.cms.ui.common.client.util.ExternalContentUtility;
import com.google.common.io.BaseEncoding;
import com.google.gwt.http.client.URL;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;

public class FileUrlUtils {
    private static final String FILE_URL_DELIMITER = "/";
    final static String URL_QUERY_STRING_SEPARATOR = "?";
    /**
     * String.split takes a regex, so the "?" separator must be escaped to be matched literally.
     */
    final static String URL_REGEX = "\\" + URL_QUERY_STRING_SEPARATOR;
    final static String URL_QUERY_PARAM_SEPARATOR = "&";
    final static String BLOB_FILE_TYPE = "fileType=BLOB";
    final static String AVI_FILE_TYPE = "fileType=AVI";
    final static String QUERY_PARAM_RESPONSE_TYPE = "responseType=";
    final static String RESPONSE_TYPE_BASE64 = "BASE64";
    final static String URL_CONTENT_PREFIX = "/content/";
    
    private FileUrlUtils() {
        // Utility class - Don't allow instantiation
    }
    
    public static String buildFilePathWithAccessToken(String filePath, Boolean isAvi) {
        // Only blob paths with a non-null isAvi are rebuilt, and their result is not passed
        // through URL.encode.
        if ((isAvi != null) && ExternalContentUtility.isBlob(filePath)) {
            filePath = ExternalContentUtility.rebuildURL(filePath, isAvi);
            return appendAccessToken(filePath);
        }
        return appendAccessToken(URL.encode(filePath));
    }
    
    public static String buildImagePathForGetBase64(String filePath) {
        // The access token is always added as a query parameter, so "&" is the right separator for
        // the response type.
        return buildFilePathWithAccessToken(filePath,false) + URL_QUERY_PARAM_SEPARATOR
                + QUERY_PARAM_RESPONSE_TYPE + RESPONSE_TYPE_BASE64;
    }
    
    public static String appendAccessToken(String fileUri) {
        StringBuilder sb = new StringBuilder();
        String authToken = NeptuneApplication.getApplication().getComponentProperties().get("access_token");
        // The separator depends on whether a query already exists: "/a/b" becomes
        // "/a/b?access_token=t", but "/a?x=1" becomes "/a?x=1&access_token=t". A null token leaves
        // the value empty.
        sb.append(fileUri)
        .append((fileUri.contains(URL_QUERY_STRING_SEPARATOR)) ? URL_QUERY_PARAM_SEPARATOR : URL_QUERY_STRING_SEPARATOR   )
        .append("access_token")
        .append("=")
        .append((authToken == null) ? "" : URL.encodeQueryString(authToken));
        
        return sb.toString();
    }
    
    public static String getOriginalUrl(String url) {
        String originalUrl = (url.contains(URL_QUERY_STRING_SEPARATOR)) ? url.split(URL_REGEX)[0] : url;
        // The file type is checked on the full url, because the query was already removed from
        // originalUrl.
        if (url.contains(BLOB_FILE_TYPE)) {
            originalUrl = new String(BaseEncoding.base64().decode(originalUrl.split(URL_CONTENT_PREFIX)[1]));
        }
        else if (url.contains(AVI_FILE_TYPE)) {
            // For AVI, the decoded URL also loses its own query string.
            originalUrl = new String(BaseEncoding.base64().decode(originalUrl.split(URL_CONTENT_PREFIX)[1])).split(URL_REGEX)[0];
        }
        else {
            originalUrl = originalUrl.substring(originalUrl.indexOf(URL_CONTENT_PREFIX));
        }
        
        return originalUrl;
    }
}
