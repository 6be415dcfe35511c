/*
 * Decides whether a content type names JSON or XML, ignoring case.
 */
package com.sysavio.cms.services.util;

public class ContentTypeUtil {

    public static final String JSON_MEDIA = "application/json";

    private ContentTypeUtil() {
        // No instances.
    }

    public static boolean validContentType(String contentType) {
        if (contentType == null || contentType.isEmpty()) {
            return false;
        }
        // Lowercasing plus a prefix match lets "Application/JSON; charset=UTF-8" pass; null or
        // empty input returns false first.
        String cType = contentType.toLowerCase();
        if ( cType.startsWith(JSON_MEDIA) ||
             cType.startsWith("application/xml"))  {
            return true;
        }
        return false;
    }
}
