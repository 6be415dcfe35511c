package com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

/**
 * Converts date strings between the stored input pattern and the display pattern, and between
 * either pattern and Date objects.
 */
public class DateConverter implements IDateConverter
{
    /** the format of the typed value **/
    private String inputFormat;
    /** the format of the displayed string value **/
    private String outputFormat;

    /**
     * Constructor.
     *
     * @param inputFormat the format input string
     * @param outputFormat the format of the outputted string
     */
    public DateConverter(final String inputFormat, final String outputFormat)
    {
        this.inputFormat = inputFormat;
        this.outputFormat = outputFormat;
    }

    @Override
    public String getInputFormat()
    {
        return this.inputFormat;
    }

    @Override
    public String getDisplayFormat()
    {
        return this.outputFormat;
    }

    /**
     * Convert the typed value to a string (likely a different format) format.
     *
     * @param typedValue the typed value of this data type
     * @return the formatted output string
     */
    @Override
    public String getStringValue(final String typedValue)
    {
        String value = null;
        try
        {
            value = convert(typedValue, this.inputFormat, this.outputFormat);
        }
        catch(Exception e)
        {
            // Any parse or format failure falls back to the raw typed value, so showing a value
            // never throws.
            value = typedValue;
        }
        return value;
    }

    /**
     * Convert the string value into typed value of this data type.
     *
     * @param value the string value to convert
     * @return the data type formatted string
     */
    @Override
    public String getTypedValue(final String value) throws ValueFormatException
    {
        String convertedValue = null;
        try
        {
            // This reverses getStringValue: the display pattern is parsed and the input pattern is
            // produced. Failures surface as ValueFormatException instead of falling back.
            convertedValue = convert(value, this.outputFormat, this.inputFormat);
        }
        catch (Exception e)
        {
            throw new ValueFormatException("Failed to convert value(" + value
                    + ") with format(" + this.outputFormat
                    + ") into date with format(" + this.inputFormat + ").");
        }
        return convertedValue;
    }

    @Override
    public Date getDateForInputValue(final String value)
    {
        return getDateForValue(value, this.inputFormat);
    }

    @Override
    public Date getDateForDisplayValue(final String value)
    {
        return getDateForValue(value, this.outputFormat);
    }

    @Override
    public String getInputValue(final Date date)
    {
        return convert(date, this.inputFormat);
    }

    @Override
    public String getDisplayValue(final Date date)
    {
        return convert(date, this.outputFormat);
    }

    /**
     * Convert the given date value with the provided format.
     *
     * @param value the string representation of the date to convert
     * @param format the format pattern that describes the input value
     * @return the date object that represents the given temporal input value
     */
    private Date getDateForValue(final String value, final String format)
    {
        Date date = null;
        try
        {
            date = convert(value, format);
        }
        catch (Exception e)
        {
            // ValueFormatException is thrown here without a throws clause, so it is unchecked.
            // Callers of the Date getters get it without a compile-time warning.
            throw new ValueFormatException("Failed to convert value(" + value
                    + ") with format(" + format + ") into date.");
        }
        return date;
    }

    /**
     * Convert a value in one particular format to its corresponding value as per another format.
     *
     * @param value the value to convert.
     * @param inFormat the original value's format.
     * @param outFormat the desired format.
     * @return the converted value.
     */
    private String convert(final String value, final String inFormat, final String outFormat)
    {
        Date date = convert(value, inFormat);
        return convert(date, outFormat);
    }

    /**
     * Convert the date string into a date object.
     *
     * @param value the string representation of the date to convert
     * @param formatPattern the format pattern that describes the input value
     * @return the date object that represents the given temporal input value
     */
    private Date convert(final String value, final String formatPattern)
    {
        // Null or blank text yields null rather than an error. Both string conversions therefore
        // pass empty input through as null.
        if (value == null || value.trim().length() == 0)
        {
            return null;
        }
        final String dateValue = value.trim();
        DateTimeFormat format = DateTimeFormat.getFormat(formatPattern);
        // parseStrict rejects text that does not fully fit the pattern or names an impossible
        // date, such as month 13.
        return format.parseStrict(dateValue);
    }

    /**
     * Convert the date into its string formatted representation based on the output format provided.
     *
     * @param value the date object to translate to a string
     * @param formatPattern the pattern for the output string value
     * @return the output string representation of the date based on the pattern provided
     */
    private String convert(final Date value, final String formatPattern)
    {
        // A null date formats to null, keeping empty values empty in both directions.
        if (value == null)
        {
            return null;
        }
        DateTimeFormat format = DateTimeFormat.getFormat(formatPattern);
        return format.format(value);
    }
}
