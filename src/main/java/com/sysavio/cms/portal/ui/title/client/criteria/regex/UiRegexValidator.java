package com.sysavio.cms.portal.ui.title.client.criteria.regex;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Relative to the module base URL. UiRegexValidatorAsync must mirror these method names and
 * parameters. Results are boxed Booleans, and failures reach the client as NeptuneException.
 */
@RemoteServiceRelativePath("service/rules/uiRegexValidator")
public interface UiRegexValidator extends RemoteService {

    /**
     * Validates that the specified regex is a valid RE pattern.
     * @param regex
     * @return Boolean true if the regex is a valid, false otherwise
     * @throws NeptuneException
     */
    public Boolean validateRegex(String regex) throws NeptuneException;
    
    
    /**
     * Tests the specified regex against the specified string. This method attempts to model the way the rule engine will use the 
     * regex. The method should NOT be used in situations where the 'find()' method will be used to do such that the test will attempt
     * to match the ENTIRE string. 
     *   
     * @param regex
     * @param string
     * @return Boolean true if there is a match, false otherwise
     * @throws NeptuneException
     */
    public Boolean tryRegex(String regex, String string) throws NeptuneException;
    
}
