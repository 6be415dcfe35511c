package com.sysavio.workflow.web.util;

import com.sysavio.workflow.util.ApplicationProperties;

import java.io.IOException;
import java.util.ResourceBundle;

/**
 * Settings shared by the web pages.
 */
public final class CommonUtils {

    /** Bundle of the texts and formats of the web pages, such as dateFormat. */
    public static final String UI_BUNDLE = "com.sysavio.workflow.web.ApplicationUIResources";
    private static final String ENCODING_PROPERTY = "WorkflowApp.CharacterEncoding";
    private static final String DEFAULT_ENCODING = "UTF-8";

    private CommonUtils() {
    }

    /** The character encoding of requests and pages; UTF-8 unless the application sets another. */
    public static String getCharacterEncoding() {
        try {
            return ApplicationProperties.getInstance().getProperty(ENCODING_PROPERTY, DEFAULT_ENCODING);
        } catch (IOException e) {
            return DEFAULT_ENCODING;
        }
    }

    public static ResourceBundle getApplicationUIResourceBundle() {
        return ResourceBundle.getBundle(UI_BUNDLE);
    }
}
