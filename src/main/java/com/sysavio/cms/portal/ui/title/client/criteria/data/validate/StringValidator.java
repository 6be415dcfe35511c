/*
 * Accepts any string whose length is within a limit, leaving the value unchanged in normalize and
 * giving a localized tooltip. The limit is 1000 unless the constructor is given one.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data.validate;

import com.sysavio.cms.portal.ui.title.client.I18nTitleConstants;

/**
 * This class validates a string value.
 */
public class StringValidator implements IRulesValidator
{
    /** Holds the constants for I18N support */
    private I18nTitleConstants myConstants = new I18nTitleConstants();

    /**
     * Inclusive upper bound on length. The int constructor replaces it.
     */
    private int maxLength = 1000;

    public StringValidator()
    {
        ;
    }

    public StringValidator(int len)
    {
        maxLength = len;
    }

    /**
     * @see com.sysavio.cms.portal.ui.title.client.criteria.data.validate.IRulesValidator#normalize(java.lang.String)
     */
    public String normalize(String value)
    {
        return value;
    }

    /**
     * @see com.sysavio.cms.portal.ui.title.client.criteria.data.validate.IRulesValidator#validate(java.lang.String)
     */
    public boolean validate(String value)
    {
        // The empty string always passes. A negative limit rejects every value.
        return value.length() <= maxLength;
    }
    
    /**
     * @see com.sysavio.cms.portal.ui.title.client.criteria.data.validate.IRulesValidator#getToolTip()
     */
    public String getToolTip()
    {
        return myConstants.validStringTitle();
    }
}
