package com.sysavio.workflow.util;

import com.sysavio.workflow.driver.search.SearchParameterBase;

import java.util.Collection;

/**
 * Gives the search parameters that limit what the current user may find.
 */
public interface ISearchFilterProvider {

    Collection<SearchParameterBase> getFilters();
}
