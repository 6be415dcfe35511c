/*
 * A simple field that keeps a time as a String and reports a TimeDataType made for each instance.
 * createCopy fills a new instance with the shared simple-field properties, and accept passes this
 * field to the visitor's time-field overload.
 */
package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

/**
 * A simple field holding a time value.
 */
public class UITimeField extends UISimpleField<String>
{
    private UIFieldDataType dataType = new TimeDataType();

    @Override
    public UIFieldDataType getDatatype()
    {
        return dataType;
    }

    @Override
    public UITimeField createCopy()
    {
        UITimeField copy = new UITimeField();
        copySimpleFieldProperties(copy);
        return copy;
    }

    @Override
    public void accept(IUIFieldVisitor visitor)
    {
        visitor.visit(this);
    }
}
