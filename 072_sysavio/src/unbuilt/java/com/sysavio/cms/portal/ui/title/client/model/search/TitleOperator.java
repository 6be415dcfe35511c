/*
 * Extends the base search operator set for title searches: string fields gain length and regex
 * operators plus the category operators for the field, and this operator type accepts assets.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

import java.util.List;

public class TitleOperator extends SearchOperator {
    
    public static SearchOperator lookup( String operator ) {
        return SearchOperator.lookup(operator); 
    }
    
    @Override
    protected List<SearchOperator> stringDataType( IFieldTreeObject obj ) {
        // The superclass result must be an SoArrayList or this cast throws ClassCastException; the
        // length, regex and category operators are appended after the inherited ones.
        SoArrayList result = (SoArrayList)super.stringDataType(obj);
        // Add String(s) specific operators
        result.add(LENGTHEQUALS);
        result.add(LENGTHGREATERTHAN);
        result.add(LENGTHLESSTHAN);
        result.add(REGEX);
        
        // Add Category specific operators for the field
        addCategoryOperators(obj.getField(), result);
        return result;
    }
    
    @Override
    public boolean allowsAssets() {
        return true;
    }
}
