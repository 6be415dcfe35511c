/*
 * Asynchronous twin of TitleSearchService, which GWT pairs with it by name. Each method takes the
 * same arguments plus an AsyncCallback typed to the synchronous return value, returns void, and
 * delivers the result or failure later through that callback. Argument types and order must match
 * the synchronous interface, because GWT checks the pairing when it generates the proxy.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UiAsset;
import com.sysavio.cms.portal.content.client.title.model.sites.UISiteType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

import java.util.List;

public interface TitleSearchServiceAsync {

    void getTitles(UITitleFilter filter, List<UiColumn> column, AsyncCallback<UISearchResult> callback);
    void performExportToExcel(UITitleFilter filter, List<UiColumn> columns, AsyncCallback<String> callback);
    void performExportSiteTitleToExcel(UITitleFilter filter, List<UiColumn> columns, UISiteType siteType, Integer siteId, String sites, AsyncCallback<String> callback);
    void getAssetInfo(Long Id, List<UiColumn> columns, AsyncCallback<List<UiAsset>> callback);

    void getMaxResultWindow(String indexName, AsyncCallback<Integer> callback);
}
