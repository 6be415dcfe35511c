/*
 * Declares the title list operations the server answers over GWT RPC at the relative path
 * service/content/titlelistService: fetching, paging, saving and deleting lists, adding and
 * removing assets, export, templates and work orders. Any call may throw NeptuneException. Client
 * code reaches these calls through ITitleListServiceAsync, whose methods must keep the same names
 * and parameter order.
 */
package com.sysavio.cms.portal.content.titlelist.client.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleList;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleLists;
import com.sysavio.cms.portal.content.titlelist.client.services.TitleListExportResponse;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;
import java.util.Map;

@RemoteServiceRelativePath("service/content/titlelistService")
public interface ITitleListService extends RemoteService {
    UiTitleList get(long id) throws NeptuneException;

    /**
     * Returns the page that begins at offset and holds at most pageSize lists, sorted by sortOrder
     * in the given direction; totalCount in the result lets the caller page on.
     */
    UiTitleLists getTitlelists(int offset, int pageSize, String sortOrder, boolean ascending) throws NeptuneException;

    void addAssetsToTitleList(long id, Map<Long, List<Long>> assetIds) throws NeptuneException;

    void removeAssetsFromTitleList(long id, List<Long> assetIds) throws NeptuneException;

    UiTitleList save(UiTitleList titlelist) throws NeptuneException;

    void delete(List<Long> ids) throws NeptuneException;

    TitleListExportResponse export(List<Long> titleListIds) throws NeptuneException;

    List<String> getTemplates() throws NeptuneException;

	WorkOrderCreateResponse sendWorkOrderCreateMessage(List<Long> assetIds, String template) throws NeptuneException;

	Map<String, Integer> getErrorsFromHttpSession(long id) throws NeptuneException;
}
