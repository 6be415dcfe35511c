package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.model.UiColumn;
import com.sysavio.cms.portal.content.client.model.UiTitleList;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * The two getTitles overloads select titles by filter or by explicit IDs. Both return only the
 * requested columns for each title. TitleSearchServiceAsync must keep the same overload pairs so
 * GWT can match them.
 */
@RemoteServiceRelativePath (value="service/content/titleSearchService")
public interface TitleSearchService extends RemoteService {

    /**
     * Retrieve UiAsset ID of titles matching a UI filter.
     * @param filter 
     *      The UI filter.
     * @param columns 
     *      List of the columns to retrieve for each UiAsset.
     * @return 
     *      UiTitleList object.
     */
    UiTitleList getTitles(UITitleFilter filter, List<UiColumn> columns) throws NeptuneException;

    /**
     * Retrieve UiAsset ID of titles matching list of Title IDs.
     * @param titleIds 
     *      List of the Titles IDs
     * @param columns 
     *      List of the columns to retrieve for each UiAsset.
     * @return 
     *      UiTitleList object.
     */
    UiTitleList getTitles(List<Long> titleIds, List<UiColumn> columns) throws NeptuneException;
}
