/*
 * Declares the synchronous GWT RPC contract for title search, bound to the servlet path in the
 * annotation relative to the module base URL. It covers listing titles for a filter and column
 * set, exporting them to Excel either in general or for one site, reading asset info for one
 * title, and reading an index's maximum result window. Every method except getMaxResultWindow
 * declares NeptuneException.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UiAsset;
import com.sysavio.cms.portal.content.client.title.model.sites.UISiteType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/content/titleSearchService")
public interface TitleSearchService extends RemoteService {

    UISearchResult getTitles(UITitleFilter filter, List<UiColumn> columns) throws NeptuneException;
    String performExportToExcel(UITitleFilter filter, List<UiColumn> columns) throws NeptuneException;
    String performExportSiteTitleToExcel(UITitleFilter filter, List<UiColumn> columns, UISiteType siteType, Integer siteId, String sites) throws NeptuneException;
    List<UiAsset> getAssetInfo(Long titleId, List<UiColumn> columns) throws NeptuneException;
    
	Integer getMaxResultWindow(String indexName);
}
