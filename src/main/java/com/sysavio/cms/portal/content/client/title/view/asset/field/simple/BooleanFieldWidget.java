/*
 * Ties the generic field wrapper to boolean fields: a boolean definition, a boolean asset field
 * and a widget that yields Boolean values. All behaviour is inherited, and the class only fixes
 * these types.
 */
package com.sysavio.cms.portal.content.client.title.view.asset.field.simple;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIBooleanField;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIBooleanFieldDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;

/**
 * A metadata widget for a boolean asset field.
 * @see UIBooleanField
 */
public class BooleanFieldWidget extends
    SimpleFieldWidget<UIBooleanFieldDefinition, UIBooleanField, Boolean>
{
    /**
     * All three arguments go straight to the parent constructor.
     */
    public BooleanFieldWidget(UIBooleanFieldDefinition fieldDefinition,
        UIBooleanField field, DataTypeWidget<Boolean> widget)
    {
        super(fieldDefinition, field, widget);
    }
} // class BooleanFieldWidget
