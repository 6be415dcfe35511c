/*
 * Defines a simple boolean field; each instance holds its own BooleanDataType and calls the
 * visitor's boolean-field overload.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.sysavio.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

public class UIBooleanFieldDefinition extends UISimpleFieldDefinition {
    
    /**
     * Created per instance and never replaced.
     */
    private UIFieldDataType datatype = new BooleanDataType();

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
