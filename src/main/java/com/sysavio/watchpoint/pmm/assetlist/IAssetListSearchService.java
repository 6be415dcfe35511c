package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.Collection;

/**
 * Finds asset lists by search criteria (entities and parameters of the watchpoint search).
 */
public interface IAssetListSearchService<T> extends Service
{
    Collection<T> search(SearchCriteria criteria);

    int count(SearchCriteria criteria);
}
