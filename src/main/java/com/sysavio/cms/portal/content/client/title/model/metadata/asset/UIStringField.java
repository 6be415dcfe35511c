/*
 * A simple field that holds a String value and reports a StringDataType made for each instance.
 * createCopy fills a new instance with the shared simple-field properties, and accept passes this
 * field to the visitor's string-field overload.
 */
package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

/**
 * A simple field holding a string value.
 */
public class UIStringField extends UISimpleField<String>
{
    private UIFieldDataType dataType = new StringDataType();

    @Override
    public UIFieldDataType getDatatype()
    {
        return dataType;
    }

    @Override
    public UIStringField createCopy()
    {
        UIStringField copy = new UIStringField();
        // Copies only the simple-field properties; the data type comes from the new instance's own
        // initializer.
        copySimpleFieldProperties(copy);
        return copy;
    }

    @Override
    public void accept(IUIFieldVisitor visitor)
    {
        visitor.visit(this);
    }
}
