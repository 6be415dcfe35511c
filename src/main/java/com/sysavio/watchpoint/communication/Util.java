package com.sysavio.watchpoint.communication;

import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.commons.lang.BooleanUtils;

/**
 * Reads and checks the parameters of an incoming workflow message for the message handlers.
 */
public final class Util
{
    private Util()
    {
    }

    /**
     * @return the parameter value without leading and trailing whitespace; null when the
     *         parameter is absent or blank.
     */
    public static String getStringValueTrimmed(WorkflowMessage message, String paramName)
    {
        String value = message.getPayload() != null ? message.getValue(paramName) : null;
        if (value == null)
        {
            return null;
        }
        value = value.trim();
        return (value.length() == 0) ? null : value;
    }

    /**
     * @return the parameter as a Long; null when absent or blank.
     * @throws NumberFormatException when the value is not a whole number.
     */
    public static Long getLongValue(WorkflowMessage message, String paramName)
    {
        String value = getStringValueTrimmed(message, paramName);
        return value != null ? Long.valueOf(value) : null;
    }

    /**
     * @return true for "true", "yes" or "on" (any case); false otherwise, also when absent.
     */
    public static boolean getBooleanValue(WorkflowMessage message, String paramName)
    {
        return BooleanUtils.toBoolean(getStringValueTrimmed(message, paramName));
    }

    /**
     * @return null for a null, zero or negative value, else the value itself.
     */
    public static Long convertZeroOrLessToNull(Long value)
    {
        return (value == null || value.longValue() <= 0) ? null : value;
    }

    /**
     * @throws IllegalArgumentException naming the first parameter that is absent or blank.
     */
    public static void validateRequired(WorkflowMessage message, String... paramNames)
    {
        for (String paramName : paramNames)
        {
            if (getStringValueTrimmed(message, paramName) == null)
            {
                throw new IllegalArgumentException("Required parameter '" + paramName + "' is missing");
            }
        }
    }

    /**
     * @throws IllegalArgumentException when none of the given parameters has a value.
     */
    public static void validateAtLeastOneRequired(WorkflowMessage message, String... paramNames)
    {
        StringBuilder names = new StringBuilder();
        for (String paramName : paramNames)
        {
            if (getStringValueTrimmed(message, paramName) != null)
            {
                return;
            }
            if (names.length() > 0)
            {
                names.append(", ");
            }
            names.append(paramName);
        }
        throw new IllegalArgumentException("At least one of the parameters '" + names + "' is required");
    }
}
