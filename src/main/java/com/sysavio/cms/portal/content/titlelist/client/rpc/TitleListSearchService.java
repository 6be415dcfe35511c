/*
 * Declares the GWT RPC calls at service/content/titleListSearchService that return one asset list
 * as a UiTitleList, either shaped by a column list and a sort column list or in full; both may
 * throw NeptuneException.
 */
package com.sysavio.cms.portal.content.titlelist.client.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleList;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/content/titleListSearchService")
public interface TitleListSearchService extends RemoteService {
	public UiTitleList getAssets(Long assetListId, List<UiColumn> columns, List<UiColumn> sortColumns)
			throws NeptuneException;

	public UiTitleList getFullAssetList(Long assetListId) throws NeptuneException;
}
