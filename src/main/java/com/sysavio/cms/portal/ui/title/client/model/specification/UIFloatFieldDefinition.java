/*
 * Defines a simple float field; each instance holds its own FloatDataType and calls the visitor's
 * float-field overload.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

public class UIFloatFieldDefinition extends UISimpleFieldDefinition {
    
    private UIFieldDataType datatype = new FloatDataType();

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
