package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.sysavio.cms.portal.ui.title.client.model.datatype.TimeCodeDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

public class UITimeCodeField extends UISimpleField<String>
{
    /**
     * Each instance gets its own TimeCodeDataType. A copy receives a fresh one from this
     * initializer instead of sharing.
     */
    private UIFieldDataType dataType = new TimeCodeDataType();

    @Override
    public UIFieldDataType getDatatype()
    {
        return dataType;
    }

    @Override
    public UITimeCodeField createCopy()
    {
        UITimeCodeField copy = new UITimeCodeField();
        copyProperties(copy);
        return copy;
    }

    /**
     * Copies the member attributes of this field to another field
     * @param copy the field to copy to
     */
    protected void copyProperties(UITimeCodeField copy)
    {
        // Only simple-field properties exist to copy, because this class adds no state beyond its
        // data type.
        super.copySimpleFieldProperties(copy);
    }

    /**
     * Visitor pattern implementation
     *
     * @param visitor
     */
    public void accept(IUIFieldVisitor visitor)
    {
        visitor.visit(this);
    }

}
