/*
 * Ties the generic field wrapper to string fields: a string definition, a string asset field and a
 * widget that yields String values. The class adds no behaviour of its own.
 */
package com.sysavio.cms.portal.content.client.title.view.asset.field.simple;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;

/**
 * A metadata widget for a string asset field.
 * @see UIStringField
 */
public class StringFieldWidget extends
    SimpleFieldWidget<UIStringFieldDefinition, UIStringField, String>
{
    /**
     * Passes all arguments to the parent constructor.
     */
    public StringFieldWidget(UIStringFieldDefinition fieldDefinition,
        UIStringField field, DataTypeWidget<String> widget)
    {
        super(fieldDefinition, field, widget);
    }
} // class StringFieldWidget
