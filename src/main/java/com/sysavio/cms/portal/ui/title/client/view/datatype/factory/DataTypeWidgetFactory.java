package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;

//  Defines a widget factory.  Widget factories create the appropriate type specific data type
//  widget.
public abstract class DataTypeWidgetFactory
{
    //  This method creates a new BooleanDataTypeWidget.
    public abstract DataTypeWidget<Boolean> createBooleanWidget(WidgetConfiguration configuration);

    //  This method creates a new IntegerDataTypeWidget.
    public abstract DataTypeWidget<Long> createIntegerWidget(WidgetConfiguration configuration);

    //  This method creates a new FloatDataTypeWidget.
    public abstract DataTypeWidget<String> createFloatWidget(WidgetConfiguration configuration);

    //  This method creates a new DateDataTypeWidget.
    public abstract DataTypeWidget<String> createDateWidget(DateWidgetConfiguration configuration);

    //  This method creates a new TimeDataTypeWidget.
    public abstract DataTypeWidget<String> createTimeWidget(TimeWidgetConfiguration configuration);

    //  This method creates a new StringDataTypeWidget.
    public abstract DataTypeWidget<String> createStringWidget(StringWidgetConfiguration configuration);
}
