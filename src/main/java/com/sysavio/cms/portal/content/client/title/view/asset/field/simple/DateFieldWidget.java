/*
 * Ties the generic field wrapper to date fields, whose values are carried as plain String values
 * rather than a date type. Every method is inherited, and the class only fixes the three types.
 */
package com.sysavio.cms.portal.content.client.title.view.asset.field.simple;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIDateField;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIDateFieldDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;

/**
 * A metadata widget for a date asset field.
 * @see UIDateField
 */
public class DateFieldWidget extends
    SimpleFieldWidget<UIDateFieldDefinition, UIDateField, String>
{
    /**
     * Passes all arguments to the parent constructor.
     */
    public DateFieldWidget(UIDateFieldDefinition fieldDefinition,
        UIDateField field, DataTypeWidget<String> widget)
    {
        super(fieldDefinition, field, widget);
    }
} // class DateFieldWidget
