/*
 * Holds CSS class names and fixed sizes shared by the ME widgets. The string values are class
 * names applied to elements, except for WIDTH_100PC, which is a CSS width value.
 */
package com.ericsson.cms.me.client.model;

/**
 * 
 * It contains constant variables used to create widgets
 * for ME application
 */
public class UIConstants {
    

    public static final String STYLE_FEEDBACK_LABEL = "me-FeedbackLabel";
    public static final String STYLE_FEEDBACK_POPUP = "me-FeedbackPopup";

    public static final String STYLE_HEADER_LABEL = "me-profileView-headingLabel";

    public static final String STYLE_ROOT_PANEL = "me-root-panel";
    public static final String STYLE_MAIN_PANEL = "me-main-panel";
    public static final String STYLE_BUTTON_PANEL = "me-button-panel";

    public static final String DEFAULT_MARGIN = "default-margin";
    public static final String NULL_BORDER = "null-border";

    public static final String FLOAT_LEFT = "float-left";

    /**
     * These two sizes are plain ints rather than style names, so callers use them in layout
     * arithmetic instead of adding them as classes.
     */
    public static final int HEADER_HEIGHT = 65;
    public static final int FOOTER_HEIGHT = 30;

    /**
     * A literal CSS width, passed where a size string is expected, not a class name.
     */
    public static final String WIDTH_100PC = "100%";
}
