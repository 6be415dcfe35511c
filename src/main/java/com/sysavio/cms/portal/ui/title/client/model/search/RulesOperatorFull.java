/*
 * Operator rules for complex fields that add EVALCHILDFIELDS to the limited set, with a static
 * lookup delegating to BaseOperator.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

import java.util.List;

public class RulesOperatorFull extends RulesOperatorLimited {
    
    public static BaseOperator lookup(String operator) {
        return BaseOperator.lookup(operator);
    }
    
    @Override
    protected List<BaseOperator> complexDataType(IFieldTreeObject obj) {
        // The cast relies on the superclass returning an SoArrayList, whose add may refuse the
        // operator.
        SoArrayList result = (SoArrayList)super.complexDataType(obj);
        result.add(EVALCHILDFIELDS);
        return result;                
    }    
}
