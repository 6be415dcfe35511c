/*
 * Supplies two fixed columns for the title search result page: the title status column and the
 * missing-content column. A new UiColumn is built on each call, with its display name taken from
 * the title constants. getInstance creates a provider on its first call, and the constructor
 * stores it in _instance, so each later call returns that same provider.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.sysavio.cms.portal.ui.title.client.I18nTitleConstants;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns Status columns for title search result page. This class provides a default implementation
 * that can be overridden by other providers.
 * 
 */
public class StatusColumnProvider
{
	
	private I18nTitleConstants displayConstants;
	
	public static final String MISSING_CONTENT = "missingContent";
	public static final String TITLE_STATUS = "status";
	
	private static StatusColumnProvider _instance;
	
	private StatusColumnProvider()
	{
		displayConstants = new I18nTitleConstants();
		// Storing this in the constructor is what makes the object that getInstance returns the
		// first time become the shared instance.
		_instance = this;
	}
	
	public static StatusColumnProvider getInstance()
	{
		if(_instance == null)
			return new StatusColumnProvider();
		
		return _instance;
	}
	
	public List<UiColumn> getColumns()
	{
		List<UiColumn> staticCols = new ArrayList<UiColumn> ();
		
		// The status column always comes first and the missing-content column second.
		staticCols.add(getStatusColumns());
		
		UiColumn missingContentCol = new UiColumn();
		missingContentCol.setName(MISSING_CONTENT);
		missingContentCol.setFieldType(UIFieldType.PMM_TITLE);
		missingContentCol.setDataType(UiColumn.DataType.STRING);
		// Missing content can hold several values per title, while the status column is
		// single-valued.
		missingContentCol.setIsMultiValued(true);
		
		
		missingContentCol.setDisplayName(displayConstants.missingContent());
		staticCols.add(missingContentCol);
			
		return staticCols;
		
	}
	
	/**
	 * Returns the Status column
	 * @return
	 */
	public UiColumn getStatusColumns()
	{
		UiColumn statusCol = new UiColumn();
		statusCol.setName(TITLE_STATUS);
		statusCol.setFieldType(UIFieldType.PMM_TITLE);
		statusCol.setDataType(UiColumn.DataType.STRING);
		statusCol.setIsMultiValued(false);
		statusCol.setDisplayName(displayConstants.titleStatus());
 	 	return statusCol;
	}
	
}
