/*
 * Callback that receives bulk search result rows one at a time, possibly throwing IOException.
 */
package com.sysavio.cms.title.search;

import com.sysavio.cms.title.search.entities.TitleSearchResult;

import java.io.IOException;

public interface BulkSearchRecordHandler {

	public void  handleRecord(TitleSearchResult.SearchRow row) throws IOException;

}
