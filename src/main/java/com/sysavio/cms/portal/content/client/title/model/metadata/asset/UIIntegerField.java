/*
 * A simple field that holds a whole number as a Long and reports an IntegerDataType made for each
 * instance. createCopy fills a new instance with the shared simple-field properties, and accept
 * passes it to the visitor's integer-field overload.
 */
package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

/**
 * A simple field holding a whole-number value.
 */
public class UIIntegerField extends UISimpleField<Long>
{
    private UIFieldDataType dataType = new IntegerDataType();

    @Override
    public UIFieldDataType getDatatype()
    {
        return dataType;
    }

    @Override
    public UIIntegerField createCopy()
    {
        UIIntegerField copy = new UIIntegerField();
        // The simple-field properties are the only state that is carried over to the copy.
        copySimpleFieldProperties(copy);
        return copy;
    }

    @Override
    public void accept(IUIFieldVisitor visitor)
    {
        visitor.visit(this);
    }
}
