package com.sysavio.cms.portal.ui.title.client.criteria.data.validate;

import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.regexp.shared.RegExp;
import com.sysavio.cms.portal.ui.title.client.I18nTitleConstants;

/**
 * This class validates a time code value.
 */
public class TimeCodeValidator implements IRulesValidator
{
    /** Holds the constants for I18N support */
    private I18nTitleConstants myConstants = new I18nTitleConstants();

    /** The SMPTE RegEx */
    private static final String SMPTERegex = "^(([0-1][0-9]|2[0-3])(:[0-5][0-9]){3})$|^(([Ee]|[Bb])([Oo][Ss]))$";

    /** The NPT RegEx */
    private final static String NPTRegex =
        "^(([0]|([1-9]([0-9]?){9}))(\\.?([0-9]([0-9]?){2})))$|^(([Ee]|[Bb])([Oo][Ss]))$";

    /** The SMPTE compiled expression for use in validation */
    private RegExp SMPTEExp = RegExp.compile(SMPTERegex);

    /** The NPT compiled expression for use in validation */
    private RegExp NPTExp = RegExp.compile(NPTRegex);

    private static TimeCodeValidator instance = null;

    public static synchronized TimeCodeValidator getInstance()
    {
        if (instance == null)
        {
            instance = new TimeCodeValidator();
        }
        return instance;
    }

    /**
     * Every constructor call replaces the shared instance, so getInstance returns the most
     * recently built validator, not necessarily the first one.
     */
    public TimeCodeValidator()
    {
        instance = this;
    }

    /**
     * @see com.sysavio.cms.portal.ui.title.client.criteria.data.validate.IRulesValidator#normalize(java.lang.String)
     */
    public String normalize(String value)
    {
        // trim spaces, which will allow validation to continue
        value = value.trim();

        // we normalize to HH:mm:ss:ff
        String[] strValues = value.split(":");
        int[] intValues = new int[4];

        // Anything not split into four parts is treated as NPT seconds and reformatted to three
        // decimals, for example "12.5" becomes "12.500". Text that cannot be parsed goes back
        // trimmed for the regex to reject.
        if (strValues.length != 4)
        {
            try
            {
                float floatValue = Float.parseFloat(value);
                NumberFormat floatFormat = NumberFormat.getFormat("#0.000");
                return String.valueOf(floatFormat.format(floatValue));
            }
            catch (NumberFormatException e)
            {
                // the regex will catch a bad time code for us
            }

            return value;
        }

        int i = 0;
        for (String val : strValues)
        {
            try
            {
                intValues[i] = Integer.parseInt(val);
            }
            catch (NumberFormatException x)
            {
                // The Regex will catch a bad time code for us... this is just
                // to keep from having to
                // worry about exceptions here
                return value;
            }
            i++;
        }

        // do range checking if we have the exact number of digits
        if (intValues[0] > 23 || intValues[1] > 59 || intValues[2] > 59 || intValues[3] > 59)
        {
            // Out-of-range fields, such as hour 24 or a fourth field of 60, come back trimmed but
            // unpadded so the SMPTE pattern rejects them.
            return value;
        }

        // Each field is padded to two digits, for example "1:2:3:4" becomes "01:02:03:04", the
        // form the SMPTE pattern requires.
        return padWitZero(intValues[0]) + ":" + padWitZero(intValues[1]) + ":" + padWitZero(intValues[2]) + ":"
               + padWitZero(intValues[3]);
    }

    /**
     * Pad value with ZERO and convert to String.
     * 
     * @param num
     *            number to pad
     * @return string
     */
    private String padWitZero(int num)
    {
        if (num > 9)
        {
            return "" + num;
        }
        else
        {
            return "0" + num;
        }
    }

    /**
     * @see com.sysavio.cms.portal.ui.title.client.criteria.data.validate.IRulesValidator#validate(java.lang.String)
     */
    public boolean validate(String value)
    {

        // No trimming happens here, so surrounding spaces fail unless normalize ran first. Both
        // patterns also accept EOS and BOS in any letter case.
        if (!isNPTFormat(value) && !isSMPTEFormat(value))
        {
            return false;
        }
        return true;
    }

    /**
     * @see com.sysavio.cms.portal.ui.title.client.criteria.data.validate.IRulesValidator#getToolTip()
     */
    public String getToolTip()
    {
        return myConstants.validTimeCodeTitle();
    }

    public boolean isNPTFormat(String value)
    {
        return (NPTExp.test(value));
    }

    public boolean isSMPTEFormat(String value)
    {
        return (SMPTEExp.test(value));
    }
}
