package com.sysavio.cms.portal.ui.title.client.criteria.data.validate;

import com.sysavio.cms.portal.ui.title.client.I18nTitleMessages;

/**
 * This class validates a whole number within a range (the range of long by default).
 */
public class LongValidator implements IRulesValidator
{
    private I18nTitleMessages myMessages = new I18nTitleMessages();

    private final long min;

    private final long max;

    public LongValidator()
    {
        this(Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public LongValidator(long min, long max)
    {
        this.min = min;
        this.max = max;
    }

    public String normalize(String value)
    {
        return value.trim();
    }

    /**
     * An empty field is valid; otherwise the value, spaces around it aside, must be a whole
     * number between min and max.
     */
    public boolean validate(String value)
    {
        String number = normalize(value);
        if (number.isEmpty())
        {
            return true;
        }
        try
        {
            long parsed = Long.parseLong(number.startsWith("+") ? number.substring(1) : number);
            return parsed >= min && parsed <= max;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    public String getToolTip()
    {
        return myMessages.validLong(String.valueOf(min), String.valueOf(max));
    }
}
