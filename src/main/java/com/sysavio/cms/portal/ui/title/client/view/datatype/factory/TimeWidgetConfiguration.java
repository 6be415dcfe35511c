package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition;

//  Represents the configuration for a time widget.
public class TimeWidgetConfiguration extends WidgetConfiguration
{
    /**
     * Null with the no-argument constructor. The factory replaces a null or blank format with the
     * localized time format.
     */
    private String timeFormat;

    //  Initializes a new instance of the TimeWidgetConfiguration class.
    public TimeWidgetConfiguration()
    {
        super();
    }

    //  Initializes a new instance of the TimeWidgetConfiguration class.
    //
    //  fieldDefinition - The field definition used to configure the widget.
    public TimeWidgetConfiguration(UITimeFieldDefinition fieldDefinition)
    {
        super(fieldDefinition);

        // Only the display format is copied. Unlike the date configuration, no suggested values
        // are set as options.
        setTimeFormat(fieldDefinition.getDisplayFormat());
    }

    //  Gets the time format string used when displaying the time.
    //
    //  Returns: A standard Java date format string.
    public String getTimeFormat()
    {
        return timeFormat;
    }

    //  Sets the time format string used when displaying the time.
    //
    //  timeFormat - A standard Java date format string.
    public void setTimeFormat(String timeFormat)
    {
        this.timeFormat = timeFormat;
    }
}
