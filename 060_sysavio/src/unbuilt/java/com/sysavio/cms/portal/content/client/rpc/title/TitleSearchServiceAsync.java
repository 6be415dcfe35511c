/*
 * Client-side asynchronous twin of TitleSearchService. Each method takes the same arguments plus
 * an AsyncCallback typed with the synchronous return type. It returns void because the result
 * arrives later in onSuccess, or the failure in onFailure.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UiAsset;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

import java.util.List;

public interface TitleSearchServiceAsync {
	public void getTitles( UITitleFilter titleFilter, List<UiColumn> searchColumns, AsyncCallback<UISearchResult> callback );
	
	public void performExortToExcel( UITitleFilter titleFilter, List<UiColumn> columns, AsyncCallback<String> callback );
	
	public void getAssetInfo( Long titleId, List<UiColumn> searchColumns, AsyncCallback<List<UiAsset>> callback );
}
