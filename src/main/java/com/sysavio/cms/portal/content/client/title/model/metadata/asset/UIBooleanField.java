/*
 * A simple field that holds a Boolean value and reports a BooleanDataType made for each instance.
 * createCopy copies the shared simple-field properties into a new instance, and accept hands this
 * field to the visitor's overload for boolean fields.
 */
package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.sysavio.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

/**
 * A simple field holding a boolean value.
 */
public class UIBooleanField extends UISimpleField<Boolean>
{
    private UIFieldDataType dataType = new BooleanDataType();

    @Override
    public UIFieldDataType getDatatype()
    {
        return dataType;
    }

    @Override
    public UIBooleanField createCopy()
    {
        UIBooleanField copy = new UIBooleanField();
        // The copy keeps its own data type object from its field initializer; only the
        // simple-field properties come from this field.
        copySimpleFieldProperties(copy);
        return copy;
    }

    @Override
    public void accept(IUIFieldVisitor visitor)
    {
        visitor.visit(this);
    }
}
