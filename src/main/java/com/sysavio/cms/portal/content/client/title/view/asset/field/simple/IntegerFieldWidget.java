/*
 * Ties the generic field wrapper to integer fields, with values carried as Long, so the widget's
 * values span the 64-bit range. All behaviour is inherited from the parent.
 */
package com.sysavio.cms.portal.content.client.title.view.asset.field.simple;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIIntegerField;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIIntegerFieldDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;

/**
 * A metadata widget for an integer asset field.
 * @see UIIntegerField
 */
public class IntegerFieldWidget extends
    SimpleFieldWidget<UIIntegerFieldDefinition, UIIntegerField, Long>
{
    /**
     * Passes all arguments to the parent constructor.
     */
    public IntegerFieldWidget(UIIntegerFieldDefinition fieldDefinition,
        UIIntegerField field, DataTypeWidget<Long> widget)
    {
        super(fieldDefinition, field, widget);
    }
} // class IntegerFieldWidget
