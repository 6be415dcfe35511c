/*
 * Checks that a text entry is an optionally signed decimal number, with a capped character count
 * and at most one decimal point. Values pass through normalize unchanged; validate does the
 * checking, and the tooltip text comes from the I18N constants. The value must not be null, since
 * validate calls toCharArray on it.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data.validate;

import com.sysavio.cms.portal.ui.title.client.I18nTitleConstants;

/**
 * This class validates a float value.
 */
public class FloatValidator implements IRulesValidator
{
    /** Holds the constants for I18N support */
    private I18nTitleConstants myConstants = new I18nTitleConstants();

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
        char[] chars = value.toCharArray();
        boolean foundDec = false;
        boolean foundDigit = false;
        int maxCharacters = 6;
        int i = 0;
        // maxCharacters is the largest index allowed. It starts at 6, which allows seven digits. A
        // leading sign or a decimal point each raises it by one.
        if (chars.length == 0)
        {
            // yes, an empty field is valid
            return true;
        }

        // handle first character for sign
        if (chars[i] == '+' || chars[i] == '-')
        {
            maxCharacters++;
            i++;
        }

        // The bound is checked after the current character is handled, so a dot can raise the
        // limit for its own index. For example, "1234567." passes because the dot at index 7 lifts
        // the limit to 7. "12345678" fails at index 7.
        for (; i < chars.length; i++)
        {
            if (chars[i] == (int) '.')
            {
                if (foundDec)
                {
                    return false;
                }

                maxCharacters++;
                foundDec = true;
            }
            else
            {
                if (chars[i] < (int) '0' || chars[i] > (int) '9')
                {
                    return false;
                }

                foundDigit = true;
            }

            if (i > maxCharacters)
            {
                return false;
            }
        }

        // A value with no digits is rejected, such as ".", "+" or "-.".
        return foundDigit;
    }
    
    /**
     * @see com.sysavio.cms.portal.ui.title.client.criteria.data.validate.IRulesValidator#getToolTip()
     */
    public String getToolTip()
    {
        return myConstants.validFloatTitle();
    }
}
