/*
 * Ties the generic field wrapper to time fields, whose values are carried as plain String values
 * rather than a time type. Every method is inherited from the parent.
 */
package com.sysavio.cms.portal.content.client.title.view.asset.field.simple;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UITimeField;
import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;

/**
 * A metadata widget for a time asset field.
 * @see UITimeField
 */
public class TimeFieldWidget extends
    SimpleFieldWidget<UITimeFieldDefinition, UITimeField, String>
{
    /**
     * Passes all arguments to the parent constructor.
     */
    public TimeFieldWidget(UITimeFieldDefinition fieldDefinition,
        UITimeField field, DataTypeWidget<String> widget)
    {
        super(fieldDefinition, field, widget);
    }
} // class TimeFieldWidget
