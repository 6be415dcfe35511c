package com.sysavio.cms.portal.ui.title.client.criteria.regex;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Names and parameter order must match UiRegexValidator. Results arrive through the callback, and
 * exceptions arrive through onFailure.
 */
public interface UiRegexValidatorAsync {

    /**
     * 
     * @see com.sysavio.cms.portal.ui.title.client.criteria.regex.UiRegexValidator#validateRegex(java.lang.String)
     * @param regex
     * @param callback
     */
    public void validateRegex(String regex, AsyncCallback<Boolean> callback);

    /**
     * @see com.sysavio.cms.portal.ui.title.client.criteria.regex.UiRegexValidator#tryRegex(java.lang.String, java.lang.String)
     * @param regex
     * @param string
     * @param callback
     */
    public void tryRegex(String regex, String string, AsyncCallback<Boolean> callback);
    
}
