/*
 * Defines a simple date field holding a DateDataType, plus an optional display format that is
 * separate from DATE_PATTERN.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

public class UIDateFieldDefinition extends UISimpleFieldDefinition {
    
    private UIFieldDataType datatype = new DateDataType();

    /**
     * Null until setDisplayFormat runs.
     */
    private String displayFormat;
    
    /**
     * A pattern for date and time down to the second, with a literal T between them and no time
     * zone.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    @Override
    public UIFieldDataType getDatatype() {
        return datatype;
    }

    public String getDisplayFormat() {
        return this.displayFormat;
    }
    
    public void setDisplayFormat(String format) {
        this.displayFormat = format;
    }
    
    // for the visitor pattern
    @Override
    public void accept(IUIFieldDefinitionVisitor visitor) {
        visitor.visit(this);
    }

}
