/*
 * The integer field data type. getDisplayName uses NAMES.integerName() when NAMES is non-null and
 * otherwise falls back to the plain name; accept calls the visitor's overload for this class.
 */
package com.sysavio.cms.portal.ui.title.client.model.datatype;

public class IntegerDataType extends UIFieldDataType {

    public static final String NAME = "integer";
    
    @Override
    public String getName() {
        return NAME;
    }
    
    @Override
    public String getDisplayName() {
        return NAMES != null ? NAMES.integerName() : getName();
        
    }

    @Override
    public void accept(IUIFieldDataTypeVisitor visitor) {
        visitor.visit(this);
    }

}
