/*
 * Holds the GWT Messages texts that need values at call time: each method's localized pattern
 * receives its arguments, an error count or an error text, in its placeholders.
 */
package com.sysavio.cms.portal.content.client.i18n;

import com.google.gwt.i18n.client.Messages;

public interface ContentMessages extends Messages {

    /*************************************************************************************
     * Title list save failure text.
     *************************************************************************************/
    String titleListSaveFailure(int numErrors);

    /*************************************************************************************
     * Confirmation related text.
     *************************************************************************************/
    String confirmationMessage(String errorMessages);

}
