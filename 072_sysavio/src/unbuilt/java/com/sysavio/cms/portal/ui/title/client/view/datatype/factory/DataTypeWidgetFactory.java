/*
 * Declares one factory method per field type. Each takes that type's configuration and returns a
 * widget typed by its converted value: Boolean for booleans, Long for integers, and String for
 * floats, dates, times and plain text.
 */
package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.sysavio.cms.portal.ui.title.client.view.datatype.DataTypeWidget;

public abstract class DataTypeWidgetFactory {

	public abstract DataTypeWidget<Boolean> createBooleanWidget(BooleanWidgetConfiguration configuration);

	public abstract DataTypeWidget<Long> createIntegerWidget(IntegerWidgetConfiguration configuration);

	public abstract DataTypeWidget<String> createFloatWidget(FloatWidgetConfiguration configuration);

	public abstract DataTypeWidget<String> createDateWidget(DateWidgetConfiguration configuration);

	public abstract DataTypeWidget<String> createTimeWidget(TimeWidgetConfiguration configuration);

	public abstract DataTypeWidget<String> createStringWidget(StringWidgetConfiguration configuration);

}
