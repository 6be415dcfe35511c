/*
 * Holds a filter condition that compares the left-hand field with a list of literal string values;
 * getRhsType returns VALUE.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;

import java.util.ArrayList;
import java.util.List;

public class UITitleFilterValueNode extends UITitleFilterConditionNode {

    /**
     * Starts as an empty list, so an instance made by the no-argument constructor returns an empty
     * list rather than null.
     */
    protected List<String> values = new ArrayList<String>();
    
    public UITitleFilterValueNode() {
        //default for serialization
    }
    
    public UITitleFilterValueNode(String fieldLhs, String sectionType, UIFieldType fieldType, BaseOperator operator,
            List<String> values, UIParamType paramType, boolean ignoreCase, boolean not, UIDataType dataType, String fieldLhsDisplayName, 
            String complexType, String extendedDisplayNameLhs) {

        super(fieldLhs, sectionType, fieldType, operator, paramType, ignoreCase, not, dataType, fieldLhsDisplayName, complexType, extendedDisplayNameLhs);
        // Replaces the initial empty list with the caller's list reference, which may be null.
        this.values = values;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    @Override
    public RhsType getRhsType() {
        return RhsType.VALUE;
    }
}
