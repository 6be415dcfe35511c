package com.sysavio.cms.portal.content.client.rpc.titlelist;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.model.UiTitleList;
import com.sysavio.cms.portal.content.client.model.UiTitleLists;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;
import com.sysavio.cms.portal.content.client.services.titlelist.TitleListExportResponse;

import java.util.List;

/**
 * Client side asynchronous interface to Title List services.
 */
public interface ITitleListServiceAsync {
    /**
     * Return UI representation of a Title List.
     * @param titlelistId 
     *      ID of the Title List. 
     * @param callback 
     *      AsyncCallback object with UiTitleList object.
     */
    public void get(long titlelistId, AsyncCallback<UiTitleList> callback);

    /**
    * Return a list of UI representation of Title Lists.
    * @param offset
    *      First record index to return.
    * @param limit
    *      Maximum number of records to return.
    * @param search
    *      The search String.
    * @param getTotalCount
    *      Flag which signals the service to return the total number of list that match the current search.
    * @param callback AsyncCallback object with UiTitleLists object.
    */
    public void getTitlelists(int offset, int limit, String search, boolean getTotalCount, AsyncCallback<UiTitleLists> callback);

    /**
     * Adds a list of titles to a Title List.
     * @param titleList 
     *      The Title List ID to update.
     * @param titleIds 
     *      The list of Title IDs to add to this Title List.
     * @param callback 
     *      AsyncCallback object.
     */
    public void addTitlesToTitleList(long titleList, List<Long> titleIds, AsyncCallback<?> callback);

    /**
     * Remove a list of titles from a Title List.
     * @param titleList 
     *      The Title List ID to update.
     * @param titleIds 
     *      The list of Title IDs to remove from this Title List.
     * @param callback 
     *      AsyncCallback object.
     */
    public void removeTitlesFromTitleList(long titleList, List<Long> titleIds, AsyncCallback<?> callback);

    /**
     * Save from data in a UiTitleList to the database.
     * @param title 
     *      UiTitleList object.
     * @param callback 
     *      AsyncCallback object.
     */
    public void save(UiTitleList title, AsyncCallback<UiTitleList> callback);

    /**
     * Delete the Title Lists with the provided IDs.
     * @param titlelistIds 
     *      The list of title list IDs.
     * @param callback 
     *      AsyncCallback.
     */
    public void delete(List<Long> titlelistIds, AsyncCallback<?> callback);

    /**
     * Export a group of Title Lists.
     * @param titleList
     *      The list of Title Lists to export
     * @param format
     *      The format to export
     * @param callback
     *      AsyncCallback object with the export response
     */
    public void export(List<Long> titleList, String format, AsyncCallback<TitleListExportResponse> callback);

    /**
     * Return a list of template names available for use with work order creates.
     * @param callback
     */
    public void getTemplates(AsyncCallback<List<String>> callback);

    /**
     * Send the createWorkOrder messages for this list of Title List IDs.
     * @param titleListIds
     * @param template
     * @param callback
     */
    public void sendWorkOrderCreateMessage(List<Long> titleListIds, String template, AsyncCallback<WorkOrderCreateResponse> callback);

}
