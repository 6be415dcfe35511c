package com.sysavio.cms.title.search;

import com.ericsson.cms.search.TitleSearchResult;

import java.io.IOException;

/**
 * Defines a callback interface for processing search results one row at a time
 * without retaining them in a Collection
 */
public interface BulkSearchRecordHandler {
	/**
	 * Receives a single SearchRow from a search; implementing methods
	 * are responsible for formatting and/or persistence of that SearchRow
	 * @param result a line from the search result
	 * @throws IOException if any error occurred recording the row, e.g. format or I/O error
	 */
	void handleRecord(TitleSearchResult.SearchRow result) throws IOException;
}
