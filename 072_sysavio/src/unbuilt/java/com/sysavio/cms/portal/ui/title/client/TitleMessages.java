package com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.i18n.client.Messages;

/**
 * For localizing dynamic strings, which include one or more parameter.
 */
public interface TitleMessages extends Messages {

    /**
     * The two bounds fill the message's first and second placeholders, in that order.
     */
    public String validLong(String lower, String upper);

}
