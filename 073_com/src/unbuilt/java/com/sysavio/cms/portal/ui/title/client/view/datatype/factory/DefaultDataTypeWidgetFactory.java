package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.portal.ui.title.client.widget.TypedPositionFieldWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedComboBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedDateBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedTextAreaWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedTextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.BooleanConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.DateConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.FloatConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IDateConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IntegerConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;

import java.util.Set;

//  Defines a widget factory.  Widget factories create the appropriate type specific data type
//  widget.
public class DefaultDataTypeWidgetFactory extends DataTypeWidgetFactory
{
    //  Represents the messages used by the widget.
    private DataTypeWidgetMessages messages = GWT.create(DataTypeWidgetMessages.class);

    //  Represents the input date format.
    private String inputDateFormat = "yyyy-MM-dd'T'HH:mm:ss";

    //  Represents the input time format.
    private String inputTimeFormat = "HH:mm:ss";

    //  The default width, in pixels, of combo boxes.
    private static final int COMBOBOX_WIDTH = 500;

    //  Gets the messages used by the widget.
    //
    //  Returns: The message class.
    protected DataTypeWidgetMessages getMessages()
    {
        return messages;
    }

    //  This method creates a new BooleanDataTypeWidget.
    //
    //  Returns:The newly created BooleanDataTypeWidget.
    @Override
    public DataTypeWidget<Boolean> createBooleanWidget(WidgetConfiguration configuration)
    {
        // Create the boolean widget.
        IValueConverter<Boolean> converter = (IValueConverter) new BooleanConverter();
        // The boolean list always opens with an undefined entry mapped to null, so the value can
        // be left unset. Read-only widgets get no tool tips, here and in every other create
        // method.
        TypedListBoxWidget<Boolean> widget = new TypedListBoxWidget<Boolean>(converter);

        // Add the values to the widget.
        widget.addItem(messages.booleanWidgetUndefinedValue(), null);

        // Without options the list is undefined, true, false. With options, the option labels take
        // the place of the true and false entries.
        if (!configuration.hasOptions())
        {
            // Add the values to the widget.
            widget.addItem(messages.booleanWidgetTrueValue(), new Boolean(true));
            widget.addItem(messages.booleanWidgetFalseValue(), new Boolean(false));
        }
        else
        {
            // Populate the widget from the options.
            Set<String> excludedKeys = configuration.getExcludedOptionKeys();

            // Boolean.parseBoolean maps anything other than "true", ignoring case, to false, so an
            // option value of "yes" or "1" becomes false.
            for (UIValueOption option : configuration.getOptions())
            {
                // Check exclusion.
                if (excludedKeys != null)
                {
                    // Exclusion matches the option name shown in the list, not the option value.
                    if (excludedKeys.contains(option.getName()))
                        continue;
                }

                // Add the option.
                widget.addItem(option.getName(), Boolean.parseBoolean(option.getValue()));
            }
        }

        // Check for the read only flag.
        if (!configuration.isReadOnly())
        {
            // Set the appropriate tool tip.
            widget.setToolTip(messages.booleanWidgetToolTip());

            // Set the appropriate error tool tip.
            widget.setErrorToolTip(messages.booleanWidgetErrorToolTip());
        }
        else
        {
            // The widget is read only.
            widget.setReadOnly(true);
        }

        // Return the widget.
        return widget;
    }

    //  This method creates a new IntegerDataTypeWidget.
    //
    //  Returns:The newly created IntegerDataTypeWidget.
    @Override
    public DataTypeWidget<Long> createIntegerWidget(WidgetConfiguration configuration)
    {
        // Create the base widget.
        IValueConverter<Long> converter = (IValueConverter) new IntegerConverter();
        // The widget kind follows the options. No options gives a free text box. Options with any
        // value allowed give a combo box 500 pixels wide. Options without it give a list box
        // limited to the listed values. Both option widgets open with a blank entry mapped to
        // null.
        DataTypeWidget<Long> widget = null;

        // Check for options.
        if (!configuration.hasOptions())
        {
            // Create the text box widget.
            widget = new TypedTextBoxWidget<Long>(converter);
        }
        else if (!configuration.isAnyValueAllowed())
        {
            // Create a list box.
            TypedListBoxWidget<Long> listBoxWidget = new TypedListBoxWidget<Long>((IValueConverter) new IntegerConverter());
            // The list box gets its own IntegerConverter instance; the converter above serves only
            // the text box and the combo box.
            widget = listBoxWidget;

            // Add the values to the widget.
            listBoxWidget.addItem("", null);

            // Populate the widget from the options.
            Set<String> excludedKeys = configuration.getExcludedOptionKeys();

            // Long.parseLong throws NumberFormatException for an option value such as "1.5", "" or
            // null, which aborts widget creation.
            for (UIValueOption option : configuration.getOptions())
            {
                // Check exclusion.
                if (excludedKeys != null)
                {
                    if (excludedKeys.contains(option.getName()))
                        continue;
                }

                // Add the option.
                listBoxWidget.addItem(option.getName(), Long.parseLong(option.getValue()));
            }
        }
        else
        {
            // Create the combo box widget.
            TypedComboBoxWidget<Long> comboBoxWidget = new TypedComboBoxWidget<Long>(converter, COMBOBOX_WIDTH);
            widget = comboBoxWidget;

            // Add the values to the widget.
            comboBoxWidget.addItem("", null);

            // Populate the widget from the options.
            Set<String> excludedKeys = configuration.getExcludedOptionKeys();

            // Same parsing rule as the list box: a non-integer option value throws here too.
            for (UIValueOption option : configuration.getOptions())
            {
                // Check exclusion.
                if (excludedKeys != null)
                {
                    if (excludedKeys.contains(option.getName()))
                        continue;
                }

                // Add the option.
                comboBoxWidget.addItem(option.getName(), Long.parseLong(option.getValue()));
            }
        }

        // Check for the read only flag.
        if (!configuration.isReadOnly())
        {
            // Set the appropriate tool tip.
            widget.setToolTip(messages.integerWidgetToolTip());

            // Set the appropriate error tool tip.
            widget.setErrorToolTip(messages.integerWidgetErrorToolTip());
        }
        else
        {
            // The widget is read only.
            widget.setReadOnly(true);
        }

        // Return the widget.
        return widget;
    }

    //  This method creates a new FloatDataTypeWidget.
    //
    //  Returns:The newly created FloatDataTypeWidget.
    @Override
    public DataTypeWidget<String> createFloatWidget(WidgetConfiguration configuration)
    {
        // Create the base widget.
        IValueConverter<String> converter = (IValueConverter) new FloatConverter();
        // Float values stay strings. Option values are added as given, without parsing, and
        // options with excluded keys are skipped in both option branches.
        DataTypeWidget<String> widget = null;

        // Check for options.
        if (!configuration.hasOptions())
        {
            // Create the text box widget.
            widget = new TypedTextBoxWidget<String>(converter);
        }
        else if (!configuration.isAnyValueAllowed())
        {
            // Create a list box.
            TypedListBoxWidget<String> listBoxWidget = new TypedListBoxWidget<String>(converter);
            widget = listBoxWidget;

            // Add the values to the widget.
            listBoxWidget.addItem("", null);

            // Populate the widget from the options.
            Set<String> excludedKeys = configuration.getExcludedOptionKeys();
            for (UIValueOption option : configuration.getOptions())
                if (excludedKeys == null || !excludedKeys.contains(option.getName()))
                    listBoxWidget.addItem(option.getName(), option.getValue());
        }
        else
        {
            // Create the combo box widget.
            TypedComboBoxWidget<String> comboBoxWidget = new TypedComboBoxWidget<String>(converter,
                    COMBOBOX_WIDTH);
            widget = comboBoxWidget;

            // Add the values to the widget.
            comboBoxWidget.addItem("", null);

            // Populate the widget from the options.
            Set<String> excludedKeys = configuration.getExcludedOptionKeys();
            for (UIValueOption option : configuration.getOptions())
                if (excludedKeys == null || !excludedKeys.contains(option.getName()))
                    comboBoxWidget.addItem(option.getName(), option.getValue());
        }

        // Check for the read only flag.
        if (!configuration.isReadOnly())
        {
            // Set the appropriate tool tip.
            widget.setToolTip(messages.floatWidgetToolTip());

            // Set the appropriate error tool tip.
            widget.setErrorToolTip(messages.floatWidgetErrorToolTip());
        }
        else
        {
            // The widget is read only.
            widget.setReadOnly(true);
        }

        // Return the widget.
        return widget;
    }

    //  This method creates a new DateDataTypeWidget.
    //
    //  Returns:The newly created DateDataTypeWidget.
    @Override
    public DataTypeWidget<String> createDateWidget(DateWidgetConfiguration configuration)
    {
        // Determine the format string.
        String dateFormat = configuration.getDateFormat();

        // A null or whitespace-only display format falls back to the localized default. The
        // converter reads values in inputDateFormat and shows them in the chosen format, which is
        // also passed to both tool tips so they name the format actually displayed.
        if (dateFormat == null || dateFormat.trim().length() == 0)
            dateFormat = messages.dateWidgetFormat();

        // Create the date converter.
        IDateConverter converter = new DateConverter(inputDateFormat, dateFormat);

        // Create the date box widget.
        DataTypeWidget<String> widget = (DataTypeWidget) new TypedDateBoxWidget(converter);

        // Check for the read only flag.
        if (!configuration.isReadOnly())
        {
            // Set the appropriate tool tip.
            widget.setToolTip(messages.dateWidgetToolTip(dateFormat));

            // Set the appropriate error tool tip.
            widget.setErrorToolTip(messages.dateWidgetErrorToolTip(dateFormat));
        }
        else
        {
            // The widget is read only.
            widget.setReadOnly(true);
        }

        // Return the widget.
        return widget;
    }

    //  This method creates a new TimeDataTypeWidget.
    //
    //  Returns:The newly created TimeDataTypeWidget.
    @Override
    public DataTypeWidget<String> createTimeWidget(TimeWidgetConfiguration configuration)
    {
        // Determine the format string.
        String timeFormat = configuration.getTimeFormat();

        // The same fallback as for dates, using the localized time format. Times use a
        // DateConverter over inputTimeFormat inside a plain text box rather than a date box.
        if (timeFormat == null || timeFormat.trim().length() == 0)
            timeFormat = messages.timeWidgetFormat();

        // Create the date converter.
        IValueConverter<String> converter = (IValueConverter) new DateConverter(inputTimeFormat, timeFormat);

        // Create the text box widget.
        DataTypeWidget<String> widget = new TypedTextBoxWidget<String>(converter);

        // Check for the read only flag.
        if (!configuration.isReadOnly())
        {
            // Set the appropriate tool tip.
            widget.setToolTip(messages.timeWidgetToolTip(timeFormat));

            // Set the appropriate error tool tip.
            widget.setErrorToolTip(messages.timeWidgetErrorToolTip(timeFormat));
        }
        else
        {
            // The widget is read only.
            widget.setReadOnly(true);
        }

        // Return the widget.
        return widget;
    }

    //  This method creates a new StringDataTypeWidget.
    //
    //  Returns:The newly created StringDataTypeWidget.
    @Override
    public DataTypeWidget<String> createStringWidget(StringWidgetConfiguration configuration)
    {
        // Create the base widget.
        IValueConverter<String> converter = (IValueConverter) new StringConverter();
        // Branch order sets precedence: long form wins over options, and options win over the
        // position flag. A position field with options therefore gets a list or combo box. Only a
        // field with none of these gets a plain text box.
        DataTypeWidget<String> widget = null;

        // Check for long form and options.
        if (configuration.isLongForm())
        {
            // A long-form field ignores any options and is always free text.
            widget = new TypedTextAreaWidget<String>(converter);
        }
        else if (configuration.hasOptions() && !configuration.isAnyValueAllowed())
        {
            // Create a list box.
            TypedListBoxWidget<String> listBoxWidget = new TypedListBoxWidget<String>(converter);
            widget = listBoxWidget;

            // Add the values to the widget.
            listBoxWidget.addItem("", null);

            // Populate the widget from the options.
            Set<String> excludedKeys = configuration.getExcludedOptionKeys();

            for (UIValueOption option : configuration.getOptions())
            {
                // Check exclusion.
                if (excludedKeys != null)
                {
                    if (excludedKeys.contains(option.getName()))
                        continue;
                }

                // Add the option.
                listBoxWidget.addItem(option.getName(), option.getValue());
            }
        }
        else if (configuration.hasOptions())
        {
            // Create the combo box widget.
            TypedComboBoxWidget<String> comboBoxWidget = new TypedComboBoxWidget<String>(converter,
                    COMBOBOX_WIDTH);
            widget = comboBoxWidget;

            // Add the values to the widget.
            comboBoxWidget.addItem("", null);

            // Populate the widget from the options.
            Set<String> excludedKeys = configuration.getExcludedOptionKeys();

            for (UIValueOption option : configuration.getOptions())
            {
                // Check exclusion.
                if (excludedKeys != null)
                {
                    if (excludedKeys.contains(option.getName()))
                        continue;
                }

                // Add the option.
                comboBoxWidget.addItem(option.getName(), option.getValue());
            }
        }
        else if (configuration.isPositionField())
        {
            // Reached only when the field is neither long form nor has options.
            widget = new TypedPositionFieldWidget<String>(converter);
        }
        else
        {
            // Create the text box widget.
            widget = new TypedTextBoxWidget<String>(converter);
        }

        // Check for the read only flag.
        if (!configuration.isReadOnly())
        {
            // Set the appropriate tool tip.
            widget.setToolTip(messages.stringWidgetToolTip());

            // Set the appropriate error tool tip.
            widget.setErrorToolTip(messages.stringWidgetErrorToolTip());
        }
        else
        {
            // The widget is read only.
            widget.setReadOnly(true);
        }

        // Return the widget.
        return widget;
    }

    //  Gets the input date format.
    //
    //  Returns: The input date format.
    public String getInputDatePattern()
    {
        return inputDateFormat;
    }

    //  Sets the input date format.
    //
    //  format - The input date format.
    public void setInputDateFormat(String format)
    {
        // This affects only widgets created afterwards. Converters already built keep the format
        // string they were given.
        inputDateFormat = format;
    }

    //  Gets the input time format.
    //
    //  Returns: The input time format.
    public String getInputTimeFormat()
    {
        return inputTimeFormat;
    }

    //  Sets the input time format.
    //
    //  format - The input time format.
    public void setInputTimeFormat(String format)
    {
        // As with the date format, only time widgets created after this call see the new format.
        inputTimeFormat = format;
    }
}
