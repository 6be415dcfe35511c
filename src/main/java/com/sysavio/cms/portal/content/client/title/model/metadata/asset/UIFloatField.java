/*
 * A simple field that keeps a float as a String, not a number, and reports a FloatDataType made
 * for each instance. createCopy fills a new instance with the shared simple-field properties, and
 * accept passes it to the visitor's float overload.
 */
package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

/**
 * A simple field holding a float value.
 */
public class UIFloatField extends UISimpleField<String>
{
    private UIFieldDataType dataType = new FloatDataType();

    @Override
    public UIFieldDataType getDatatype()
    {
        return dataType;
    }

    @Override
    public UIFloatField createCopy()
    {
        UIFloatField copy = new UIFloatField();
        // The copy's data type comes from its own initializer and is not shared with this field.
        copySimpleFieldProperties(copy);
        return copy;
    }

    @Override
    public void accept(IUIFieldVisitor visitor)
    {
        visitor.visit(this);
    }
}
