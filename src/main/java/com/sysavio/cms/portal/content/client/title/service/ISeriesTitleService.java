package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.title.model.series.UISeriesInfo;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Allows association of Title to a series, allow disassociation and retrieval of series associations.
 */
@RemoteServiceRelativePath("service/content/title/ISeriesTitleService")
public interface ISeriesTitleService extends RemoteService
{
    /**
     * getSeriesTitleInfos, associateTitleToSeries and disassociateTitleFromSeries all return
     * UISeriesInfo, so a caller can refresh from any of them without a second lookup.
     */
    List<UiColumn> getEpisodeSearchColumns() throws NeptuneException;
    
    /**
     * Both ids are boxed, so either may be sent as null. The result is a generic UISearchResult
     * rather than a typed list.
     */
    UISearchResult getEpisodeTitles(Long titleId, Long whysiwygtreeId) throws NeptuneException;
    
    /**
     * Retrieves the series information of a title.
     * 
     * @param titleId
     *      of the episode to query about.
     *      
     * @throws NeptuneException
     */
    UISeriesInfo getSeriesTitleInfos(Long titleId) throws NeptuneException;

    /**
     * Associates a Title with a specific series.
     * 
     * @param titleId
     *      of the title to be associated
     * @param assetId
     *      of the series asset the title is associated to
     * @param prevAssetId
     *      of the previously associated series asset
     * @throws NeptuneException
     */
    UISeriesInfo associateTitleToSeries(Long titleId, Long assetId, Long prevAssetId) throws NeptuneException;

    /**
     * Disassociates the title provided from any series it was associated to.
     * 
     * @param titleId
     *      of the title to be disassociated.
     * @throws NeptuneException
     */
    UISeriesInfo disassociateTitleFromSeries(Long titleId) throws NeptuneException;
}
