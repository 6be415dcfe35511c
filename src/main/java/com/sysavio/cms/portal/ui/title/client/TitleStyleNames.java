package com.sysavio.cms.portal.ui.title.client;

/**
 * Holds the CSS class name strings used by the title client widgets.
 */
public class TitleStyleNames {

    public static final String PINK_BOX_STYLE = "pinkbox";
}
