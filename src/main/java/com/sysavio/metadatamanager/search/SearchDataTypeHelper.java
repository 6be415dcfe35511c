/*
 * Maps names to search types. getSearchType returns STRING for any xpath. getAssetSearchType
 * returns NUMERIC for "id" or "state", ignoring case, and STRING otherwise.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.workflow.driver.search.SearchType;

public class SearchDataTypeHelper {
    private static String ASSET_ID =  "id";
    private static String STATE = "state";
    
	public static SearchType getSearchType(String ttvxpath) {
		return SearchType.STRING;
	}    

	public static SearchType getAssetSearchType(String propertyName)
	{
	    if (propertyName.equalsIgnoreCase(ASSET_ID) || propertyName.equalsIgnoreCase(STATE)) {
	        return SearchType.NUMERIC;
	    } else
	    {
	        return SearchType.STRING;
	    }
	}
}
