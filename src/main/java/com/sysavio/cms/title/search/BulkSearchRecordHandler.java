package com.sysavio.cms.title.search;

import com.ericsson.cms.search.TitleSearchResult;

import java.io.IOException;
import java.util.List;

/**
 * Interface to handle records(s) 
 */
public interface BulkSearchRecordHandler {
 
    /**
     * Action to perform on single record for bulk search
     * 
     * @param searchRecord
     * @throws IOException
     */
    public void handleRecord(TitleSearchResult.SearchRow searchRecord) throws IOException;
    
    /**
     * Action to perform on list of records for bulk search
     * 
     * @param searchRecords
     * @throws IOException
     */
    public void handleRecords(List<TitleSearchResult.SearchRow> searchRecords) throws IOException;
}
