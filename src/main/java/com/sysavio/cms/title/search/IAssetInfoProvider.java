package com.sysavio.cms.title.search;

import com.ericsson.cms.criteria.SearchColumn;
import com.sysavio.cms.title.search.entities.AssetSearchInfo;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * Only getTitleAssetInfo accepts a null id. getAssetInfo takes a primitive long, so passing it a
 * null Long fails on unboxing at the call site. Both treat a negative id as an allCopies id.
 */
public interface IAssetInfoProvider extends Service {
    
    /**
     * Gets data of specified columns from ES for the given title and its copies.
     * 
     * If title id is positive, then returns data of configured columns for the given title and its copies.
     * 
     * If title id is negative (which means its allCopies id), then returns data of configured columns from all 
     * titles of this allCopies such as master, auditorium and foreign copies.
     * 
     * 
     * @param titleId
     * @param searchColumns
     * @return
     */
    List<AssetSearchInfo> getAssetInfo(final long titleId, final List<SearchColumn> searchColumns);
    
    /**
     * Gets data of specified columns from ES for the given title.
     * 
     * If title id is positive, then returns data of configured columns for the title only; if title id is null or
     * title id is negative (which represents an allCopies id), then returns data of configured columns for all titles 
     * of this allCopies such as master, auditorium and foreign copies.
     * 
     * 
     * @param titleId
     * @param searchColumns
     * @return
     */
    List<AssetSearchInfo> getTitleAssetInfo(Long titleId, List<SearchColumn> searchColumns);
  
}
