/*
 * Builds UITitleFilter search requests for titles. The public getter returns a new filter with
 * internal search on, field-metadata search off, and no root node or search property, so it
 * carries no condition. The private builders each wrap one EQUAL value node in a list node set as
 * the filter root: one matches a namespaced metadata field path against a string, the other
 * matches the title id against an integer.
 */
package com.sysavio.cms.portal.content.client.model;

import com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.search.AssetSearchKey;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.ParamType;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleSearchKey;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class UiSearchForm.
 */
public class UiSearchForm {
	
	/**
	 * Gets the title filter info.
	 *
	@return the title filter info
	 */
	
	public UITitleFilter getTitleFilterInfo(){
		// Delegates to getAll, so each call returns a new filter that no caller shares.
		return getAll();
	}
	
	
	/**
	 * Gets the all.
	 *
	@return the all
	 */
	private UITitleFilter getAll() {
		UITitleFilter titleFilter = new UITitleFilter();
		titleFilter.setInternalSearch(true);
		titleFilter.setSearchFieldMetadata(false);
		// A null root node and a null search property leave the filter with no condition to narrow
		// results.
		titleFilter.setRootNode(null);
		titleFilter.setSearchProperty(null);
		return titleFilter;
	}
	
	/**
	 * Filter by value metadata.
	 *
	@return the UI title filter
	 */
	private UITitleFilter filterByValueMetadata(){
		UITitleFilter titleFilter = new UITitleFilter();
		titleFilter.setInternalSearch(true);
		titleFilter.setSearchFieldMetadata(true);
		// Paired with the metadata flag set just above, the search property names descendant
		// fields rather than a title key.
		titleFilter.setSearchProperty(AssetSearchKey.ALL_DESCENDANT_FIELDS.toString());
		
		UIFieldDataType dataType = new StringDataType();
		List<String> values = new ArrayList<String>();
		values.add("captaincorellis.bmp");
		List<IUITitleFilterNode> nodelist= new ArrayList<IUITitleFilterNode>();
		UITitleFilterValueNode valueNode = new UITitleFilterValueNode();
		// The field is a namespaced path string, unlike the plain "id" field used by the title-id
		// builder.
		valueNode.setField("/tns:Fields/tns:Content/tns:Locator/tns:Uri");
		// The node stores only the data type's name, not the StringDataType object.
		valueNode.setDataType(dataType.getName());
		valueNode.setValues(values);
		valueNode.setSearchOperator(BaseOperator.EQUAL);
		valueNode.setParamType(ParamType.VALUE.toString());
		nodelist.add(valueNode);
		UITitleFilterListNode rootListNode = new UITitleFilterListNode();
		// The list node holds the filter's conditions, here the single value node, and becomes the
		// root.
		rootListNode.setList(nodelist);
		titleFilter.setRootNode(rootListNode);
		
		return titleFilter;
		
		
	}
	
	/**
	 * Filterby title info.
	 *
	@return the UI title filter
	 */
	private UITitleFilter filterbyTitleInfo(){
		
		UITitleFilter titleFilter = new UITitleFilter();
		titleFilter.setInternalSearch(true);
		titleFilter.setSearchFieldMetadata(false);
		List<String> values = new ArrayList<String>();
		values.add("2");
		// Values stay strings even with an integer data type, so the id 2 is passed as "2".
		UIFieldDataType dataType = new IntegerDataType();
		List<IUITitleFilterNode> nodelist= new ArrayList<IUITitleFilterNode>();
		UITitleFilterValueNode valueNode = new UITitleFilterValueNode();
		
		//titleId
		valueNode.setField("id");
		valueNode.setDataType(dataType.getName());
		valueNode.setValues(values);
		valueNode.setSearchOperator(BaseOperator.EQUAL);
		valueNode.setParamType(ParamType.VALUE);
		nodelist.add(valueNode);
		UITitleFilterListNode rootListNode = new UITitleFilterListNode();
		
		rootListNode.setList(nodelist);
		titleFilter.setRootNode(rootListNode);
		// Names the title-id key as the search property, alongside the "id" node set as the root
		// above.
		titleFilter.setSearchProperty(TitleSearchKey.TITLE_ID.toString());
		return titleFilter;
	}

}
