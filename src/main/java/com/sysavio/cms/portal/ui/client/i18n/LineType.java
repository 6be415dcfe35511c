package com.sysavio.cms.portal.ui.client.i18n;

/**
 * An enum classifying the line we process.
 * 
 */
enum LineType {
    /**
     * Line categories decided by GwtMessagesProxyClassBuilder.parseLineType.
     */
    INTERFACE, METHOD, OTHER;
}
