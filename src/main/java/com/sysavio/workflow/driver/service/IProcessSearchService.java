package com.sysavio.workflow.driver.service;

import com.sysavio.workflow.core.WFSearchResult;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.List;

/**
 * Searches the processes of the workflow engine.
 */
public interface IProcessSearchService extends Service {

    /** The processes that meet the criteria, with their variables. */
    List<WFSearchResult> expressSearch(SearchCriteria criteria);
}
