/*
 * A simple field that keeps a date as a String and reports a DateDataType made for each instance.
 * createCopy fills a new instance with the shared simple-field properties, and accept passes this
 * field to the visitor's date-field overload.
 */
package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

/**
 * A simple field holding a date value.
 */
public class UIDateField extends UISimpleField<String>
{
    private UIFieldDataType dataType = new DateDataType();

    @Override
    public UIFieldDataType getDatatype()
    {
        return dataType;
    }

    @Override
    public UIDateField createCopy()
    {
        UIDateField copy = new UIDateField();
        copySimpleFieldProperties(copy);
        return copy;
    }

    @Override
    public void accept(IUIFieldVisitor visitor)
    {
        visitor.visit(this);
    }
}
