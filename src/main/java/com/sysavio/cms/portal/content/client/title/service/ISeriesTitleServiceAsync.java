/*
 * Callback form of ISeriesTitleService; every call except getEpisodeSearchColumns is keyed by a
 * boxed Long title id.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.title.model.series.UISeriesInfo;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

import java.util.List;

public interface ISeriesTitleServiceAsync
{

    void getSeriesTitleInfos(Long titleId, AsyncCallback<UISeriesInfo> callback);

    /**
     * Arguments map by position to the synchronous titleId, assetId and prevAssetId, whatever they
     * are named here.
     */
    void associateTitleToSeries(Long titleId, Long seasonId, Long episodeId, AsyncCallback<UISeriesInfo> callback);

    void disassociateTitleFromSeries(Long titleId, AsyncCallback<UISeriesInfo> callback);

    void getEpisodeTitles(Long titleId, Long whysiwygTreeId, AsyncCallback<UISearchResult> callback);
    
    void getEpisodeSearchColumns(AsyncCallback<List<UiColumn>> callback);
 
}
