/*
 * Creates one TitleViewMessages instance through GWT.create and shares it from a static field; the
 * private constructor prevents instances.
 */
package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.core.client.GWT;

public class TitleViewMessageCache {

    private static TitleViewMessages messages = GWT.create(TitleViewMessages.class);
    
    private TitleViewMessageCache () {
    }
    
    public static TitleViewMessages getMessages () {
        return messages;
    }

}
