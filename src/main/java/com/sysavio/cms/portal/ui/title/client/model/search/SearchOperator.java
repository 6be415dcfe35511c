/*
 * Builds the operator list for a complex field, adding MISSINGCONTENT only for asset tree objects
 * that report supportsFiles.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

import java.util.List;

public class SearchOperator extends BaseOperator {
    
    @Override
    protected List<BaseOperator> complexDataType(IFieldTreeObject obj) {
        // The cast needs the superclass to build an SoArrayList; any other list type throws
        // ClassCastException.
        SoArrayList result = (SoArrayList)super.complexDataType(obj);          
        if (obj instanceof AssetTreeObject) {
            AssetTreeObject ato = (AssetTreeObject)obj;
            // The add goes through SoArrayList's filter, so it can still be dropped.
            if (ato.supportsFiles())
                result.add(MISSINGCONTENT);
        }
        return result;
    }   
}
