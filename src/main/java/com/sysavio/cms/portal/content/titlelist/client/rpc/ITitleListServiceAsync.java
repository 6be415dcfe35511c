/*
 * Client-side callback twin of ITitleListService, which GWT pairs with it by name. Each method
 * takes the same arguments plus an AsyncCallback typed with the synchronous return type, or Void
 * for void calls. Results arrive later on that callback, so callers must carry on their work
 * there, not after the call returns.
 */
package com.sysavio.cms.portal.content.titlelist.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleList;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleLists;
import com.sysavio.cms.portal.content.titlelist.client.services.TitleListExportResponse;

import java.util.List;
import java.util.Map;

public interface ITitleListServiceAsync {
    void get(long id, AsyncCallback<UiTitleList> callback);

    void getTitlelists(int offset, int pageSize, String sortOrder, boolean ascending,
            AsyncCallback<UiTitleLists> callback);

    void addAssetsToTitleList(long id, Map<Long, List<Long>> assetIds, AsyncCallback<Void> callback);

    void removeAssetsFromTitleList(long id, List<Long> assetIds, AsyncCallback<Void> callback);

    void save(UiTitleList titleList, AsyncCallback<UiTitleList> callback);

    void delete(List<Long> ids, AsyncCallback<Void> callback);

    void export(List<Long> titleListIds, AsyncCallback<TitleListExportResponse> callback);

    void getTemplates(AsyncCallback<List<String>> callback);
    
    void sendWorkOrderCreateMessage(List<Long> assetIds, String template, AsyncCallback<WorkOrderCreateResponse> callback);

	/**
	 * key is passed where the synchronous method takes its id parameter.
	 */
	void getErrorsFromHttpSession(long key, AsyncCallback<Map<String, Integer>> callback);

}
