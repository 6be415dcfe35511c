/*
 * Builds an operator list bound to one field tree object, where add skips operators the field
 * cannot take.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

import java.util.ArrayList;

public class SoArrayList extends ArrayList<BaseOperator> {
    private static final long serialVersionUID = 1L;
    private IFieldTreeObject fieldObj;
    
    public SoArrayList(IFieldTreeObject fieldObj) {
        this.fieldObj = fieldObj;
    }
    
    @Override
    public boolean add(BaseOperator operator) {        
        // Rejected only when both are true: the operator doesn't use suggested values and the
        // field doesn't support other values. add then returns false and the list is unchanged.
        if (!operator.useSuggestedValues() && !fieldObj.supportsOther()) {
            return false;
        }        
        return super.add(operator);
    } 
}
