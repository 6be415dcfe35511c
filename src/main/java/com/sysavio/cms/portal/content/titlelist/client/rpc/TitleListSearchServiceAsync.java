/*
 * Callback form of TitleListSearchService for client code; the same list id and column lists go
 * in, and the UiTitleList arrives through the AsyncCallback.
 */
package com.sysavio.cms.portal.content.titlelist.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleList;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

import java.util.List;

public interface TitleListSearchServiceAsync {
    public void getAssets(Long assetListId, List<UiColumn> columns, List<UiColumn> sortColumns, AsyncCallback<UiTitleList> callback);
    public void getFullAssetList(Long assetListId, AsyncCallback<UiTitleList> callback);
}
