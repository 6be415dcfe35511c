/*
 * Defines a simple integer field; each instance holds its own IntegerDataType and calls the
 * visitor's integer-field overload.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

public class UIIntegerFieldDefinition extends UISimpleFieldDefinition {
    
    private UIFieldDataType datatype = new IntegerDataType();

    @Override
    public UIFieldDataType getDatatype() {
        return datatype;
    }
    
    // for the visitor pattern
    @Override
    public void accept(IUIFieldDefinitionVisitor visitor) {
        visitor.visit(this);
    }

}
