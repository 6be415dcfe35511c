/*
 * Defines a simple time field holding a TimeDataType, plus an optional display format that is
 * separate from TIME_PATTERN.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

public class UITimeFieldDefinition extends UISimpleFieldDefinition {
    
    private UIFieldDataType datatype = new TimeDataType();

    /**
     * Null until setDisplayFormat runs.
     */
    private String displayFormat;
    
    /**
     * A pattern for 24-hour time down to the second, with no date part.
     */
    public static final String TIME_PATTERN = "HH:mm:ss";

    @Override
    public UIFieldDataType getDatatype() {
        return datatype;
    }
    
    public String getDisplayFormat() {
        return this.displayFormat;
    }
    
    public void setDisplayFormat(String displayFormat) {
        this.displayFormat = displayFormat;
    }
    
    // for the visitor pattern
    @Override
    public void accept(IUIFieldDefinitionVisitor visitor) {
        visitor.visit(this);
    }
    
}
