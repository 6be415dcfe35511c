/*
 * Ties the generic field wrapper to float fields, with values carried as String rather than a
 * numeric type. The class adds no behaviour and only fixes the definition, field and value types.
 */
package com.sysavio.cms.portal.content.client.title.view.asset.field.simple;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIFloatField;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFloatFieldDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;

/**
 * A metadata widget for a float asset field.
 * @see UIFloatField
 */
public class FloatFieldWidget extends
    SimpleFieldWidget<UIFloatFieldDefinition, UIFloatField, String>
{
    /**
     * Passes all arguments to the parent constructor.
     */
    public FloatFieldWidget(UIFloatFieldDefinition fieldDefinition,
        UIFloatField field, DataTypeWidget<String> widget)
    {
        super(fieldDefinition, field, widget);
    }
} // class FloatFieldWidget
