/*
 * Builds the two fixed column definitions, status and missing content, with headers from
 * TitleConstants, behind a lazily created shared instance.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide metadata information for status column/cell in search result table.
 */
public class StatusColumnProvider {
	
	public static String MISSING_CONTENT="missingContent";
	public static String TITLE_STATUS="status";
	
	private TitleConstants displayConstants=GWT.create(TitleConstants.class); 
	private static StatusColumnProvider _instance;
	
	private StatusColumnProvider(){
		_instance = this;
	}
	
	/**
	 * The constructor stores itself in _instance, so the first call creates the object and every
	 * later call returns that same one.
	 */
	public static StatusColumnProvider getInstance(){
		if(_instance == null){
			return new StatusColumnProvider();
		} else return _instance;
	}

	/**
	 * Each call returns a new list of new UiColumn objects, so changes one caller makes do not
	 * reach another. Both columns are string title fields: status is single-valued and
	 * missingContent is multi-valued. The name status is the one
	 * SearchResultTableColumn.isStatusColumn checks for.
	 */
	public List<UiColumn> getColumns(){
		List<UiColumn> staticCols = new ArrayList<UiColumn>();
		
		UiColumn statusCol = new UiColumn();
		statusCol.setName(TITLE_STATUS);
		statusCol.setFieldType(UIFieldType.PMM_TITLE);
		statusCol.setDataType(UiColumn.DataType.STRING);
		statusCol.setIsMultiValued(false);
		
		statusCol.setDisplayName(displayConstants.titleStatus());
		staticCols.add(statusCol);
		
		UiColumn missingContentCol = new UiColumn();
		missingContentCol.setName(MISSING_CONTENT);
		missingContentCol.setFieldType(UIFieldType.PMM_TITLE);
		missingContentCol.setDataType(UiColumn.DataType.STRING);
		missingContentCol.setIsMultiValued(true);
		
		missingContentCol.setDisplayName(displayConstants.missingContent());
		staticCols.add(missingContentCol);
		
		return staticCols;
	}
	
}
