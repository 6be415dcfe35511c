/*
 * Parameterized localized messages. GWT inserts each argument into its numbered placeholder,
 * following parameter order.
 */
package com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.i18n.client.Messages;

public interface TitleMessages extends Messages {

    String validLong(String Entity, String min);

    String invalidField(String field);

    String invalidOperator(String dataType);
}
