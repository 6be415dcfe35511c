package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.model.UiColumn;
import com.sysavio.cms.portal.content.client.model.UiTitleList;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;

import java.util.List;

/**
 * Asynchronous mirror of TitleSearchService. The overloads differ only in the first parameter
 * type, so a bare null first argument is ambiguous and will not compile without a cast.
 */
public interface TitleSearchServiceAsync {
    /**
     * Retrieve UiAsset ID of titles matching a UI filter.
     * @param filter 
     *      The UI filter.
     * @param columns 
     *      List of the columns to retrieve for each UiAsset.
     * @param callback 
     *      AsyncCallback object with UiTitleList object.
     */
    void getTitles(UITitleFilter filter, List<UiColumn> columns, AsyncCallback<UiTitleList> callback);

    /**
     * Retrieve UiAsset ID of titles matching list of Title IDs.
     * @param titleIds 
     *      List of the Titles IDs
     * @param columns 
     *      List of the columns to retrieve for each UiAsset.
     * @param callback 
     *      AsyncCallback object with UiTitleList object.
     */
    void getTitles(List<Long> titleIds, List<UiColumn> columns, AsyncCallback<UiTitleList> callback);
}
