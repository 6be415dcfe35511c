package com.sysavio.cms.portal.ui.title.client.criteria.data.validate;

import com.google.gwt.regexp.shared.RegExp;
import com.sysavio.cms.portal.ui.title.client.I18nTitleConstants;

/**
 * This class validates a time of day, HH:mm:ss on the 24-hour clock.
 */
public class TimeValidator implements IRulesValidator
{
    private static final RegExp TIME = RegExp.compile("^([01][0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9]$");

    private I18nTitleConstants myConstants = new I18nTitleConstants();

    public String normalize(String value)
    {
        return value.trim();
    }

    /**
     * An empty field is valid.
     */
    public boolean validate(String value)
    {
        String time = normalize(value);
        return time.isEmpty() || TIME.test(time);
    }

    public String getToolTip()
    {
        return myConstants.validTimeTitle();
    }
}
