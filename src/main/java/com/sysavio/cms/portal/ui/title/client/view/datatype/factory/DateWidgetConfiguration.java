package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.sysavio.cms.portal.ui.title.client.model.specification.UIDateFieldDefinition;

//  Represents the configuration for an date widget.
public class DateWidgetConfiguration extends WidgetConfiguration
{
    /**
     * Null with the no-argument constructor. The factory treats a null or blank format as a
     * request for the localized default date format.
     */
    private String dateFormat;

    //  Initializes a new instance of the DateWidgetConfiguration class.
    public DateWidgetConfiguration()
    {
        super();
    }

    //  Initializes a new instance of the DateWidgetConfiguration class.
    //
    //  fieldDefinition - The field definition used to configure the widget.
    public DateWidgetConfiguration(UIDateFieldDefinition fieldDefinition)
    {
        super(fieldDefinition);

        // The field's suggested values become the widget options.
        setOptions(fieldDefinition.getSuggestedValues());
        // The display format is copied as is and may be null or blank.
        setDateFormat(fieldDefinition.getDisplayFormat());
    }

    //  Gets the date format string used when displaying the date.
    //
    //  Returns: A standard Java date format string.
    public String getDateFormat()
    {
        return dateFormat;
    }

    //  Sets the date format string used when displaying the date.
    //
    //  dateFormat - A standard Java date format string.
    public void setDateFormat(String dateFormat)
    {
        this.dateFormat = dateFormat;
    }
}
