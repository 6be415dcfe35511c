package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.google.gwt.i18n.client.Messages;

//  Represents the set of messages used by the field widgets.
public interface DataTypeWidgetMessages extends Messages
{
    //  Gets the string to use for an undefined boolean value.
    String booleanWidgetUndefinedValue();

    //  Gets the string to use for the boolean value true.
    String booleanWidgetTrueValue();

    //  Gets the string to use for the boolean value false.
    String booleanWidgetFalseValue();

    //  Gets the tool tip to use for unselected, editable boolean widgets.
    String booleanWidgetToolTip();

    //  Gets the tool tip to use for selected, invalid boolean widgets.
    String booleanWidgetErrorToolTip();


    //  Gets the tool tip to use for unselected, editable string widgets.
    String stringWidgetToolTip();

    //  Gets the tool tip to use for selected, invalid string widgets.
    String stringWidgetErrorToolTip();


    //  Gets the tool tip to use for unselected, editable float widgets.
    String floatWidgetToolTip();

    //  Gets the tool tip to use for selected, invalid float widgets.
    String floatWidgetErrorToolTip();


    //  Gets the tool tip to use for unselected, editable integer widgets.
    String integerWidgetToolTip();

    //  Gets the tool tip to use for selected, invalid integer widgets.
    String integerWidgetErrorToolTip();


    //  Gets the time format string.
    String timeWidgetFormat();

    //  Gets the tool tip to use for unselected, editable time widgets.
    String timeWidgetToolTip(String timeFormat);

    //  Gets the tool tip to use for time codes, editable time widgets.
    String timeCodeWidgetToolTip();

    //  Gets the tool tip to use for selected, invalid time widgets.
    String timeWidgetErrorToolTip(String timeFormat);

    //  Gets the tool tip to use for time codes, invalid time widgets.
    String timeCodeWidgetErrorToolTip();


    //  Gets the date format string.
    String dateWidgetFormat();

    //  Gets the tool tip to use for unselected, editable date widgets.
    String dateWidgetToolTip(String dateFormat);

    //  Gets the tool tip to use for selected, invalid date widgets.
    String dateWidgetErrorToolTip(String dateFormat);


    //  Gets the tool tip to use for required field errors.
    String requiredFieldErrorToolTip();

}
