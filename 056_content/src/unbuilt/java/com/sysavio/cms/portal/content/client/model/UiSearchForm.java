/*
 * Builds the starting UITitleFilter for title searches; the public method returns a new filter on
 * each call, so a caller may change it without affecting later searches.
 */
package com.sysavio.cms.portal.content.client.model;

import com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.search.AssetSearchKey;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.ParamType;
import com.sysavio.cms.portal.ui.title.client.model.search.SearchOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleSearchKey;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;

import java.util.ArrayList;
import java.util.List;

public class UiSearchForm {
    
    /**
     * The default configuration fetches all titles with no metadata search.
     */
    public UITitleFilter getTitleFilterInfo() {
        // Delegates to getAll, so each call yields a separate filter object.
        return getAll();
    }
    
    
    /**
     * Sets every field explicitly: internal search on, metadata search off, and both the root node
     * and the search property null, so no condition narrows the result.
     */
    private UITitleFilter getAll(){
        UITitleFilter titleFilter = new UITitleFilter();
        titleFilter.setInternalSearch(true);
        titleFilter.setSearchFieldMetadata(false);
        titleFilter.setRootNode(null);
        titleFilter.setSearchProperty(null);
        return titleFilter; 
    }


    private UITitleFilter filterByValueMetadata(){
        UITitleFilter titleFilter = new UITitleFilter();
        titleFilter.setInternalSearch(true);
        titleFilter.setSearchFieldMetadata(true);
        titleFilter.setSearchProperty(AssetSearchKey.ALL_DESCENDANT_FIELDS.toString());
        UIFieldDataType dataType = new StringDataType();
         
        List<String> values = new ArrayList<String>();
        values.add("captaincorellis.bmp");
                    
        List<IUITitleFilterNode> nodelist = new ArrayList<IUITitleFilterNode>();
        
        UITitleFilterValueNode valueNode = new UITitleFilterValueNode();
            valueNode.setName("/tns:Fields/tns:Content/tns:Locator/tns:Uri");
        valueNode.setDataType(dataType.getName());
        valueNode.setValues(values);
        valueNode.setSearchOperator(SearchOperator.EQUAL);
        valueNode.setParamType(ParamType.VALUE.toString());
        
        nodelist.add(valueNode);
        
        UITitleFilterListNode rootListNode = new UITitleFilterListNode();
        rootListNode.setList(nodelist);
        
        titleFilter.setRootNode(rootListNode);
        
        return titleFilter;
        
    }
    
    private UITitleFilter filterbyTitleInfo(){
        UITitleFilter titleFilter = new UITitleFilter();
        titleFilter.setInternalSearch(true);
        titleFilter.setSearchFieldMetadata(false);
        
        List<String> values = new ArrayList<String>();
        values.add("2");
        UIFieldDataType dataType = new IntegerDataType();
                            
        List<IUITitleFilterNode> nodelist = new ArrayList<IUITitleFilterNode>();
        
        UITitleFilterValueNode valueNode = new UITitleFilterValueNode();
        valueNode.setName("id");
        valueNode.setDataType(dataType.getName());
        valueNode.setValues(values);
        valueNode.setSearchOperator(SearchOperator.EQUAL);
        valueNode.setParamType(ParamType.VALUE);
            
        nodelist.add(valueNode);
            
        UITitleFilterListNode rootListNode = new UITitleFilterListNode();
        rootListNode.setList(nodelist);
            
        titleFilter.setRootNode(rootListNode);
            
        titleFilter.setSearchProperty(TitleSearchKey.TITLE_ID.toString());
        
        return titleFilter;
        
    }



}
